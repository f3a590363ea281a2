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

	/** The rows of ImputationResults/shops_10_5_1.csv after its header. */
	public static List<String> imputation(Path dir) throws IOException {
		List<String> lines = Files.readAllLines(dir.resolve("ImputationResults/shops_10_5_1.csv"));
		return lines.subList(1, lines.size());
	}
}
