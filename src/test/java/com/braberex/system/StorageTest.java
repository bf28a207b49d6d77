/*
 * Checks Storage over local files, classpath resources and URLs: making folders, writing,
 * appending and reading text, listing, and parents. It also checks which operations throw Error on
 * the kinds that cannot do them.
 */
package com.braberex.system;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StorageTest
{
	@Test
	public void fileWriteAppendReadListParent(@TempDir Path dir)
	{
		Storage folder = Storage.newStorage(dir.resolve("sub").toString());
		assertFalse(folder.exists());
		folder.mkdirs();
		// A new empty folder lists as an empty array, not null.
		assertArrayEquals(new String[0], folder.list());
		Storage f = Storage.newStorageWithParent(folder, "a.txt");
		// write replaces the content and append adds to it; é must come back intact.
		f.write("h\u00e9");
		f.append("llo");
		assertEquals("h\u00e9llo", f.read());
		assertArrayEquals(new String[] { "a.txt" }, folder.list());
		// The child's parent prints the same as the folder it was built from.
		assertEquals(folder.toString(), f.getParent().toString());
		assertTrue(f.getParent().isDirectory());
		// A bare relative name has the current path as its parent.
		assertEquals(Storage.getCurrentPath(), Storage.newStorage("a.txt").getParent().toString());
	}

	@Test
	public void resourceAndUrl(@TempDir Path dir) throws Exception
	{
		// The child path is resolved under the base "com/braberex", and its parent prints with a
		// trailing slash.
		Storage res = Storage.newStorageWithParent(Storage.newResourceStorage("com/braberex"), "system/storage.txt");
		assertTrue(res.exists());
		assertEquals("r\u00e9source\n", res.read());
		assertEquals("com/braberex/system/", res.getParent().toString());
		Storage relative = Storage.newResourceStorage("storage.txt");
		// With a resource class set, a bare name resolves in that class's package, which holds the
		// same file.
		relative.setResourceClass(StorageTest.class);
		assertEquals("r\u00e9source\n", relative.read());
		// Resources can't be written, and loading a missing one throws.
		assertThrows(Error.class, () -> res.write("x"));
		assertThrows(Error.class, () -> Storage.loadResource("com/braberex/missing.txt"));

		Storage.newStorage(dir.resolve("u.txt").toString()).write("from url");
		// URL storage built from the temp folder's file: URL; children resolve against it and can
		// be read, but listing throws.
		Storage url = Storage.newUrlStorage(dir.toUri().toURL().toExternalForm());
		assertEquals("from url", Storage.newStorageWithParent(url, "u.txt").read());
		assertEquals(dir.toUri().toURL().toExternalForm(), Storage.newStorageWithParent(url, "u.txt").getParent().toString());
		assertThrows(Error.class, url::list);
		// The folder URL counts as a directory, and the file inside it does not.
		assertTrue(url.isDirectory() && !Storage.newStorageWithParent(url, "u.txt").isDirectory());
	}
}
