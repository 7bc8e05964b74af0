/*
 * Tests the Recommender end to end through temporary folders: train turns play logs into a
 * workspace ratings.csv of per-user song shares, loadWorkspace reads such a file back, and the two
 * recommend overloads are checked against hand-computed rankings. Tests that capture printing swap
 * System.out for an in-memory stream, and the @After hook restores it whether or not the test
 * passed.
 */
package recommender.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecommenderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept so restoreStdout can undo the System.setOut redirection done in the tests that check
	 * printed output.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@After
	public void restoreStdout() {
		System.setOut(stdout);
	}

	/**
	 * mkdirs lets a path such as sub/b.txt be written in one call, so train can be checked on
	 * nested folders.
	 */
	private File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	/**
	 * Each call creates the workspace folder anew, so a test can use this helper once, and
	 * ratings.csv is then the only file the model loads.
	 */
	private Recommender load(String ratings) throws Exception {
		File workspace = tmp.newFolder("workspace");
		write(new File(workspace, "ratings.csv"), ratings);
		Recommender r = new Recommender();
		r.setPrintOption(false);
		r.loadWorkspace(workspace.getPath());
		return r;
	}

	@Test
	public void trainWritesEachUsersSharesAndLoadsTheModel() throws Exception {
		File logs = tmp.newFolder("logs");
		// User 2's plays span this file and sub/b.txt: song 30 appears three times in five plays,
		// giving 0.6 in ratings.csv, while user 1's song 10 gets 2 of 3 plays, so the blank line
		// and the line without a comma add nothing.
		write(new File(logs, "a.txt"), "1,10,x\n\n1,10,y\n999,10\nnoComma\n1,20\n2,30\n");
		write(new File(logs, "sub/b.txt"), "2,10\n2,30\n2,30\n2,40\n");
		write(new File(logs, "ratingsOld.csv"), "3,10\n");
		File workspace = new File(tmp.getRoot(), "workspace");
		Recommender r = new Recommender();
		r.setPrintOption(false);
		System.setOut(new PrintStream(printed));

		r.train(logs.getPath(), workspace.getPath());

		assertEquals("1,10,0.6666667\n1,20,0.33333334\n2,10,0.2\n2,30,0.6\n2,40,0.2\n",
				new String(Files.readAllBytes(new File(workspace, "ratings.csv").toPath()), "UTF-8"));
		// Training must remove its intermediate concatenated and sorted files from the workspace.
		assertFalse(new File(workspace, "allLogs").exists());
		assertFalse(new File(workspace, "allLogsSorted").exists());
		assertFalse(r.recommend(1L).isEmpty());
		// With the print option off, training must write nothing to standard output.
		assertEquals("", printed.toString());
	}

	@Test
	public void recommendPadsMahoutsPicksWithTheUsersOwnSongs() throws Exception {
		// Users 2 and 3 both rate song 12, which user 1 lacks.
		Recommender r = load("1,10,0.2\n1,11,0.2\n1,13,0.2\n1,14,0.2\n1,15,0.2\n"
				+ "2,10,0.3\n2,11,0.3\n2,12,0.4\n3,10,0.3\n3,11,0.3\n3,12,0.4\n");
		assertEquals(Arrays.asList(12L, 10L, 11L, 13L, 14L), r.recommend(1L));
		// A user absent from the ratings gets an empty list rather than null.
		assertTrue(r.recommend(42L).isEmpty());
	}

	@Test
	public void recommendAroundASongTakesTheMostSimilarListenerAtMostPointTwo() throws Exception {
		// Song 100: user 4 (0.5) is above 0.2; user 2 (exactly 0.2, similarity 2/7) beats
		// user 3 (similarity 1/5).
		Recommender r = load("1,100,0.5\n1,101,0.5\n"
				+ "2,100,0.2\n2,101,0.01\n2,102,0.3\n2,103,0.25\n2,104,0.1\n2,105,0.08\n2,106,0.06\n"
				+ "3,100,0.1\n3,200,0.3\n3,201,0.3\n3,202,0.3\n"
				+ "4,100,0.5\n4,101,0.5\n4,300,0.5\n");
		assertEquals(Arrays.asList(106L, 105L, 104L, 103L, 102L), r.recommend(1L, 100L));
		// No one else listens to song 300, so user 4's own other songs are all there is.
		assertEquals(Arrays.asList(100L, 101L), r.recommend(4L, 300L));
		// An unknown song yields null, unlike an unknown user in recommend(userId).
		assertNull(r.recommend(1L, 999L));
	}

	@Test
	public void mainTrainsAndPrintsBothLists() throws Exception {
		File logs = tmp.newFolder("logs");
		write(new File(logs, "plays.log"), "2088593,289720\n2088593,289720\n2088593,1\n2088593,2\n"
				+ "5,289720\n5,1\n5,3\n5,4\n5,4\n5,6\n7,289720\n7,2\n7,8\n7,8\n7,9\n7,10\n8,1\n8,11\n"
				+ "8,289720\n8,289720\n8,289720\n");
		File workspace = new File(tmp.getRoot(), "workspace");
		System.setOut(new PrintStream(printed));

		// Main is looked up by name through reflection because a class in the default package
		// cannot be imported from recommender.main.
		Class.forName("Main").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] {logs.getPath(), workspace.getPath()});

		// Every other song has one rater among the neighbours, so Mahout gives nothing and
		// recommend(userId) falls back through the user's top song, 289720, as the second call
		// does: users 5 and 7 (1/6 each, both similarity 1/3) qualify and user 5 comes first.
		String out = printed.toString().replace("\r", "");
		assertTrue(out.contains("Concatenating..."));
		assertTrue(out.endsWith("ready to use!\n1\n3\n6\n4\n2\n1\n3\n6\n4\n2\n"));
		assertTrue(new File(workspace, "ratings.csv").exists());

		// Without song 289720 in the model the second list is null and nothing more is printed.
		File other = tmp.newFolder("other");
		write(new File(other, "plays.log"), "2088593,1\n2088593,2\n5,1\n5,2\n5,3\n");
		printed.reset();
		Class.forName("Main").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] {other.getPath(), workspace.getPath()});
		// Only the first list's single song is printed after the ready message, since the second
		// list is null.
		assertTrue(printed.toString().replace("\r", "").endsWith("ready to use!\n2\n"));
	}
}
