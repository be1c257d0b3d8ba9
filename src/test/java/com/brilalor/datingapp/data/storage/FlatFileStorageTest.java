/*
 * Checks two behaviours of FlatFileStorage with a Gson-backed Note, each on a file in a temporary
 * folder. A save that cannot write its file ends in one error. A save that finishes while a
 * retrieve is parsing the old contents is what the next retrieve returns.
 */
package com.brilalor.datingapp.data.storage;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import rx.observers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class FlatFileStorageTest {

	static class Note {
		String text;

		Note(String text) {
			this.text = text;
		}
	}

	@Rule
	public final TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * A field, not a local, so the deserializer lambda below can call save on the storage built
	 * after it.
	 */
	private FlatFileStorage<Note> mNotes;

	@Test
	public void saveThatCannotWriteEndsInAnError() throws Exception {
		// The file's folder is a plain file, so the file cannot be written.
		File file = new File(mFolder.newFile("not-a-folder"), "note.json");
		TestSubscriber<Note> subscriber = new TestSubscriber<>();

		// The error count is read right after subscribe, so the test relies on save reporting its
		// error before subscribe returns.
		new FlatFileStorage<Note>(Note.class, file, new Gson()).save(new Note("a")).subscribe(subscriber);

		assertEquals(1, subscriber.getOnErrorEvents().size());
	}

	@Test
	public void retrieveKeepsASaveThatFinishedWhileTheFileWasRead() throws Exception {
		File file = mFolder.newFile("note.json");
		Files.write(file.toPath(), "{\"text\":\"old\"}".getBytes());
		// A save on another thread finishes while the retrieve parses what it read.
		Gson gson = new GsonBuilder().registerTypeAdapter(Note.class, (JsonDeserializer<Note>) (json, type, context) -> {
			// This runs inside the deserializer, that is, after the retrieve has read "old" but
			// before it returns.
			mNotes.save(new Note("new")).subscribe(new TestSubscriber<Note>());
			return new Note(json.getAsJsonObject().get("text").getAsString());
		}).create();
		mNotes = new FlatFileStorage<>(Note.class, file, gson);

		mNotes.retrieve().subscribe(new TestSubscriber<Note>());

		assertEquals("new", mNotes.retrieve().toBlocking().single().text);
	}
}
