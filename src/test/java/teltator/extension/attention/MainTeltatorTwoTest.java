/*
 * Runs the MainTeltatorTwo start end to end through ExampleRun, on a copy of the shops example and
 * on a two-column dataset in a temporary folder, and checks the imputed rows, the key RFD file and
 * the time log.
 */
package teltator.extension.attention;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import teltator.ExampleRun;

class MainTeltatorTwoTest {

	@Test
	void imputesTheExampleAndLogsItsTimes(@TempDir Path dir) throws Exception {
		ExampleRun.run(ExampleRun.copyExample(dir), MainTeltatorTwo::main, ExampleRun.ARGS);

		assertEquals(List.of("5;city;Rome;Rome", "6;zip;200;200", "7;stars;1;1", "9;city;Naples;?"), ExampleRun.imputation(dir));
		assertEquals(List.of("RHS;name;city;zip;stars", "stars;0.0;?;?;0.0"), Files.readAllLines(dir.resolve("KeyRFDs/shops.csv")));
		assertTrue(Files.readString(dir.resolve("Logs/shops_10_1_5.0.csv")).contains("Total imputation time: "));
	}

	@Test
	void anExactMatchOnAZeroLhsThresholdSelectsTheDonor(@TempDir Path dir) throws Exception {
		// Row 3 has a = 1, exactly row 1's value, so under the zero threshold on a only row 1 can
		// give b = 10.
		assertEquals(List.of("3;b;10;10"), ExampleRun.runOn(dir, MainTeltatorTwo::main, "int,int",
				"a,b\n1,10\n2,20\n1,?\n", "RHS;a;b\nb;0;1\n", "3;b;10\n"));
	}
}
