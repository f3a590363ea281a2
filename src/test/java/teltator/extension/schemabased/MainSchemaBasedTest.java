/*
 * Checks the schema-based start: on the shops example, row 9's city, which the shops' own RFDs
 * leave missing, comes from the towns candidate. The ranking and injection are also run directly
 * on loaded datasets.
 */
package teltator.extension.schemabased;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import teltator.ExampleRun;
import teltator.dataset.Dataset;
import teltator.dataset.Field;
import teltator.dataset.RFD;
import teltator.dataset.Tuple;
import teltator.utils.FileParsers;

class MainSchemaBasedTest {

	@Test
	void takesTheCityTheShopsCannotImputeFromTowns(@TempDir Path dir) throws Exception {
		ExampleRun.run(ExampleRun.copyExample(dir), MainSchemaBased::main, ExampleRun.ARGS);

		assertEquals(List.of("5;city;Rome;Rome", "6;zip;200;200", "7;stars;1;1", "9;city;Naples;Naples"), ExampleRun.imputation(dir));
	}

	@Test
	void ranksBySharedAttributesAndInjectsIntoACopy(@TempDir Path dir) throws Exception {
		ObjectArrayList<Dataset> loaded = new ObjectArrayList<Dataset>();
		// The loads run inside ExampleRun.run so the file parsers see user.dir set to the example
		// copy.
		ExampleRun.run(ExampleRun.copyExample(dir), args -> {
			loaded.add(FileParsers.loadDatasetWRfds("shops_10_1", ",", "shops.csv", "string,string,int,int".split(","), 5));
			loaded.addAll(FileParsers.loadCandidateDatasets());
		});
		Dataset shops = loaded.get(0);
		Dataset towns = loaded.get(1);
		assertEquals(List.of("RHS", "zip", "city", "region"), towns.getAttributesRFDs());
		// An in-memory candidate sharing no attribute with shops.
		Dataset countries = new Dataset("countries.csv", ObjectArrayList.of(new Tuple(ObjectArrayList.of(new Field("country", "Italy", 0)), 1, 0)),
				new ObjectArrayList<RFD>(), ObjectArrayList.of("RHS", "country"), 5);

		Tuple iota = shops.getTupleByRow(9);
		ObjectArrayList<ScoredDataset> ranked = new SchemaBasedSimilarityChecker(shops, iota.getFields().get(1))
				.rankDatasetsBySuitability(ObjectArrayList.of(countries, towns));

		assertEquals("towns.csv", ranked.get(0).getName());
		// Towns shares zip and city with shops, giving 2; countries shares none.
		assertEquals(2, ranked.get(0).getSuitabilityScore());
		assertEquals(0, ranked.get(1).getSuitabilityScore());

		// Row 9's tuple keeps only towns' attributes, with zip copied and the rest missing, and is
		// added as row 5 at index 4.
		Tuple injected = ranked.get(0).injectTuple(iota);
		assertEquals("[zip:400 , city:? , region:? ]", injected.toString());
		assertEquals(5, injected.getRow());
		assertEquals(4, injected.getIndex());
		assertEquals(injected, ranked.get(0).getTupleByRow(5));
		// Clearing the ranked dataset's RFDs leaves towns with 4 tuples and 2 non-key RFDs, so
		// ranking works on a copy.
		ranked.get(0).getNonKeyRfds().clear();
		assertEquals(4, towns.getDatasetSize());
		assertEquals(2, towns.getNonKeyRfds().size());
	}
}
