package teltator.baseline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import teltator.ExampleRun;
import teltator.extension.attention.MainTeltatorTwo;
import teltator.extension.schemabased.MainSchemaBased;

class MainTest {

	static final List<String> IMPUTED = List.of("5;city;Rome;Rome", "6;zip;200;200", "7;stars;1;1", "9;city;Naples;?");

	@Test
	void imputesTheExampleAndMovesTheKeyRfd(@TempDir Path dir) throws Exception {
		ExampleRun.run(ExampleRun.copyExample(dir), Main::main, ExampleRun.ARGS);

		assertEquals(IMPUTED, ExampleRun.imputation(dir));
		assertEquals(List.of("RHS;name;city;zip;stars", "stars;0.0;?;?;0.0"), Files.readAllLines(dir.resolve("KeyRFDs/shops.csv")));
		assertEquals(List.of("RHS;name;city;zip;stars", "city;?;0.0;1.0;?", "zip;?;1.0;0.0;?", "stars;?;?;1.0;1.0"),
				Files.readAllLines(dir.resolve("NonKeyRFDs/shops.csv")));
		// no RFD determines the city of zip 400: its (empty) candidate set is left for a curator
		assertEquals("[]", Files.readString(dir.resolve("Candidates/shops_10_1_not_imputed_8_city.json")));
		assertTrue(Files.exists(dir.resolve("Candidates/shops_10_1_imputed_4_city.json")));
	}

	@Test
	void aSecondRunReadsTheNonKeyRfdsTheFirstWrote(@TempDir Path dir) throws Exception {
		ExampleRun.run(ExampleRun.copyExample(dir), Main::main, ExampleRun.ARGS);
		Path nonKey = dir.resolve("NonKeyRFDs/shops.csv");
		List<String> rfds = Files.readAllLines(nonKey);
		rfds.remove("city;?;0.0;1.0;?");
		Files.write(nonKey, rfds);

		ExampleRun.run(dir, Main::main, ExampleRun.ARGS);

		assertEquals(List.of("5;city;Rome;?", "6;zip;200;200", "7;stars;1;1", "9;city;Naples;?"), ExampleRun.imputation(dir));
		assertEquals(List.of("RHS;name;city;zip;stars", "stars;0.0;?;?;0.0"), Files.readAllLines(dir.resolve("KeyRFDs/shops.csv")));
	}

	@Test
	void aCandidateThatViolatesAnotherRfdIsDiscarded(@TempDir Path dir) throws Exception {
		// b follows a, and c follows b: taking b = 10 from row 1 would break c <- b against row 1
		assertEquals(List.of("3;b;20;20"), ExampleRun.runOn(dir, Main::main, "int,int,int",
				"a,b,c\n1,10,100\n1,20,200\n1,?,200\n5,20,200\n", "RHS;a;b;c\nb;1;1;?\nc;?;1;1\n", "3;b;20\n"));
		assertTrue(Files.readString(dir.resolve("Candidates/t_1_1_imputed_2_b.json")).contains("\"value\":\"20\""));
	}

	@Test
	void candidatesPassTheLhsThresholdsAndTheNearestIsTriedFirst(@TempDir Path dir) throws Exception {
		// a binary column at the maximum threshold passes on equal values
		assertEquals(List.of("3;price;10;10"), ExampleRun.runOn(dir.resolve("binary"), Main::main, "B,int",
				"kind,price\na,10\nb,20\na,?\n", "RHS;kind;price\nprice;5;1\n", "3;price;10\n"));
		// a single-char column missing in the null tuple does not pass
		assertEquals(List.of("3;v;15;?"), ExampleRun.runOn(dir.resolve("char"), Main::main, "C,int",
				"g,v\na,10\nb,20\n?,?\n", "RHS;g;v\nv;0;1\n", "3;v;15\n"));
		// row 2 is nearer on x than row 1
		assertEquals(List.of("3;y;11;11"), ExampleRun.runOn(dir.resolve("nearest"), Main::main, "int,int",
				"x,y\n1,10\n3,11\n3,?\n", "RHS;x;y\ny;2;1\n", "3;y;11\n"));
	}

	@Test
	void aKeyRfdComesBackWhenAnImputedTupleMatchesAnother(@TempDir Path dir) throws Exception {
		// row 1's y leaves the key RFD c <- k as it is; row 3's k = 3 matches row 4 on k and c,
		// so the RFD becomes non-key and fills row 5's c
		assertEquals(List.of("1;y;50;50", "3;k;3;3", "5;c;Turin;Turin"), ExampleRun.runOn(dir, Main::main, "int,string,int,int",
				"k,c,x,y\n1,Rome,5,?\n2,Milan,5,50\n?,Turin,7,70\n3,Turin,7,71\n3,?,9,90\n",
				"RHS;k;c;x;y\nc;0;0;?;?\nk;1;?;0;?\ny;?;?;0;1\n", "1;y;50\n3;k;3\n5;c;Turin\n"));
		assertEquals(List.of("RHS;k;c;x;y", "c;0.0;0.0;?;?"), Files.readAllLines(dir.resolve("KeyRFDs/t.csv")));
	}

	@ParameterizedTest
	@ValueSource(classes = {Main.class, MainTeltatorTwo.class, MainSchemaBased.class})
	void aWrongNumberOfArgumentsPrintsTheUsage(Class<?> start) throws Exception {
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), start.getName(), "shops_10_1").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor());
		assertTrue(out.startsWith("USAGE:\nColumn type comma separated"), out);
	}
}
