package teltator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs a start on a copy of example/, with user.dir pointed at the copy as when the program is
 * started from that folder.
 */
public class ExampleRun {

	public interface Start {
		void main(String[] args) throws Exception;
	}

	/** The README's arguments for the shops example. */
	public static final String[] ARGS = {"string,string,int,int", "shops_10_1", ",", "shops.csv", "5"};

	public static Path copyExample(Path dir) throws IOException {
		Path example = Paths.get("example").toAbsolutePath();
		try (Stream<Path> paths = Files.walk(example)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = dir.resolve(example.relativize(p).toString());
				if (Files.isDirectory(p))
					Files.createDirectories(target);
				else
					Files.copy(p, target);
			}
		}
		return dir;
	}

	public static void run(Path dir, Start start, String... args) throws Exception {
		String userDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.toString());
		try {
			start.main(args);
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	/**
	 * Runs a start on the dataset t_1_1 with the RFD file t.csv and the maximum threshold 5, all
	 * written to dir with the output folders, and returns the rows of its imputation result.
	 */
	public static List<String> runOn(Path dir, Start start, String columnTypes, String dataset, String rfds, String initialTuples) throws Exception {
		for (String folder : new String[] {"Dataset", "RFD", "InitialTuples", "NonKeyRFDs", "KeyRFDs", "Candidates", "ImputationResults", "Logs"})
			Files.createDirectories(dir.resolve(folder));
		Files.writeString(dir.resolve("Dataset/t_1_1.csv"), dataset);
		Files.writeString(dir.resolve("RFD/t.csv"), rfds);
		Files.writeString(dir.resolve("InitialTuples/t_1_1.csv"), initialTuples);
		run(dir, start, columnTypes, "t_1_1", ",", "t.csv", "5");
		List<String> lines = Files.readAllLines(dir.resolve("ImputationResults/t_1_5_1.csv"));
		return lines.subList(1, lines.size());
	}

	/** The rows of ImputationResults/shops_10_5_1.csv after its header. */
	public static List<String> imputation(Path dir) throws IOException {
		List<String> lines = Files.readAllLines(dir.resolve("ImputationResults/shops_10_5_1.csv"));
		return lines.subList(1, lines.size());
	}
}
