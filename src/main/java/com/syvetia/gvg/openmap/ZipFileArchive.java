/*
 * Reads map tiles out of a zip archive through osmdroid's archive interface. Instances come only
 * from the static factory, which opens the ZipFile right away, and init does nothing.
 * getInputStream tries four entry names in turn and returns the first match's stream. It returns
 * null when none match or reading fails. Close releases the zip.
 */
package com.syvetia.gvg.openmap;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class ZipFileArchive implements IArchiveFile {

	private static final String tag = "ArchiveFileFactory";

	private final ZipFile mZipFile;

	private ZipFileArchive(final ZipFile pZipFile) {
		mZipFile = pZipFile;
	}

	public static ZipFileArchive getZipFileArchive(final File pFile) throws ZipException, IOException {
		return new ZipFileArchive(new ZipFile(pFile));
	}

	@Override
	public void init(File pFile) throws Exception {

	}

	@Override
	public InputStream getInputStream(final ITileSource pTileSource, final MapTile pTile) {
		// The tile source supplies the relative name, and the lookups below also try it with a
		// .tile suffix and with Windows separators.
		final String tileFileNameString = pTileSource.getTileRelativeFilenameString(pTile);
		try {
			// try relative path
			final ZipEntry ze = mZipFile.getEntry(tileFileNameString);
			if (ze != null) {
				return mZipFile.getInputStream(ze);
			}
			// try relative path + .tile
			final ZipEntry zet = mZipFile.getEntry(tileFileNameString+".tile");
			if (zet != null) {
				return mZipFile.getInputStream(zet);
			}
			// try path with "\" instead of "/"
			final String tileWindowsFileNameString = tileFileNameString.replace("/", "\\");
			final ZipEntry zew = mZipFile.getEntry(tileWindowsFileNameString);
			if (zew != null) {
				return mZipFile.getInputStream(zew);
			}
			// try path with "\" instead of "/" + .tile
			final ZipEntry zewt = mZipFile.getEntry(tileWindowsFileNameString+".tile");
			if (zewt != null) {
				return mZipFile.getInputStream(zewt);
			}
		} catch (final IOException e) {
			// A read failure is logged and then falls through to null, the same result as a
			// missing tile.
			Log.e(tag, "Error getting zip stream: " + pTile, e);
		}
		return null;
	}

	@Override
	public void close() {
		// An error on close is swallowed, so callers get no sign that releasing the archive
		// failed.
		try {
			mZipFile.close();
		} catch (final IOException e) {
		}
	}

	@Override
	public String toString() {
		return "ZipFileArchive [mZipFile=" + mZipFile.getName() + "]";
	}

	@Override
	public Set<String> getTileSources() {
		return null;
	}

}
