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
		for (String folder : new String[] {"Dataset", "RFD", "InitialTuples", "NonKeyRFDs", "KeyRFDs", "Candidates", "ImputationResults"})
			Files.createDirectories(dir.resolve(folder));
		// b follows a, and c follows b: taking b = 10 from row 1 would break c <- b against row 1
		Files.writeString(dir.resolve("Dataset/abc_1_1.csv"), "a,b,c\n1,10,100\n1,20,200\n1,?,200\n5,20,200\n");
		Files.writeString(dir.resolve("RFD/abc.csv"), "RHS;a;b;c\nb;1;1;?\nc;?;1;1\n");
		Files.writeString(dir.resolve("InitialTuples/abc_1_1.csv"), "3;b;20\n");

		ExampleRun.run(dir, Main::main, "int,int,int", "abc_1_1", ",", "abc.csv", "5");

		assertEquals(List.of("riga;nome attributo;valore da imputare;valore imputato", "3;b;20;20"),
				Files.readAllLines(dir.resolve("ImputationResults/abc_1_5_1.csv")));
		assertTrue(Files.readString(dir.resolve("Candidates/abc_1_1_imputed_2_b.json")).contains("\"value\":\"20\""));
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
