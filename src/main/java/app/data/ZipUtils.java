package app.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Helpers to zip files into a backup archive and extract archives into a directory.
 */
public class ZipUtils {

	/**
	 * Adds a file, or every file under a directory, to the archive under base/name. A null or
	 * missing source is skipped. Directories get no entry of their own, so empty ones leave
	 * nothing in the archive.
	 */
	public static void zipFileRecursively(ZipOutputStream zos, File srcFile, String base) {
		try {
			if (srcFile == null || !srcFile.exists()) {
				return;
			}
			String entryName = srcFile.getName();
			if (base != null && !base.isEmpty()) {
				entryName = base + "/" + srcFile.getName();
			}
			if (!srcFile.isDirectory()) {
				int tmp = 0;
				byte[] buf = new byte[1024];
				FileInputStream in = new FileInputStream(srcFile);
				ZipEntry zipEntry = new ZipEntry(entryName);
				zos.putNextEntry(zipEntry);
				while ((tmp = in.read(buf)) > 0) {
					zos.write(buf, 0, tmp);
				}
				zos.closeEntry();
				in.close();
			} else {
				File[] child = srcFile.listFiles();
				for (File file : child) {
					zipFileRecursively(zos, file, entryName);
				}
			}
		} catch (IOException e) {
			// An I/O error is only logged, and the rest of this source is left out.
			Log.e("", e.getMessage());
		}
	}

	/**
	 * True when the file resolves to dir itself or to a path under it. The separator is appended
	 * so "/a/b" does not count "/a/bc" as inside.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/*
	 * unzip the archive into the destination directory
	 */
	public static boolean unzipToDirectory(Context ctx, Uri src, String destdir,
			int mode/* where 0 - default all, 1 - info.dat, 2 - dirs */) {

		// Mode 0 extracts every entry. Mode 1 extracts only "info.dat" and returns once it is
		// written. Modes 0 and 2 create directory entries as directories. Entries whose path leaves
		// destdir are skipped.
		byte[] buf = new byte[16 * 1024];
		try {
			// create the destination directory if missing
			File f = new File(destdir);
			if (!f.exists()) {
				f.mkdirs();
			}
			InputStream stream = ctx.getContentResolver().openInputStream(src);
			// open zip file for reading
			ZipInputStream zstream = new ZipInputStream(stream);
			// read the first entry
			ZipEntry zentry = zstream.getNextEntry();
			boolean success = true;

			String outFilename = "";
			while (zentry != null) {
				/*
				 * If this file is dir and all or dirs requested - create dir, else
				 * create file
				 */
				if ((mode == 0 || mode == 2) && zentry.isDirectory()) {
					// Directory entries whose path resolves outside destdir are not created.
					File createDir = new File(destdir + File.separator + zentry.getName());
					if (isInsideDirectory(f, createDir)) {
						createDir.mkdir();
					}
				} else {
					// get the name of the file to create
					outFilename = zentry.getName();
					/* if mode= 1 and filename was not info.dat - skip */
					if (mode == 1 && !outFilename.equals("info.dat")) {
						zentry = zstream.getNextEntry();
						continue;
					}
					File file = new File(destdir + File.separator + outFilename);
					// Entries such as "../x" that resolve outside destdir are skipped without
					// being extracted.
					if (!isInsideDirectory(f, file)) {
						zentry = zstream.getNextEntry();
						continue;
					}
					outFilename = file.getCanonicalPath();
					// Splits the canonical path on "/": the last part is the file name, and
					// everything before it is its parent directory, which is created first.
					int t = outFilename.lastIndexOf("/") + 1;
					outFilename = outFilename.substring(t);
					String fullpath = file.getCanonicalPath();
					fullpath = fullpath.substring(0, fullpath.lastIndexOf("/"));
					new File(fullpath).mkdirs();
					File path = new File(fullpath, outFilename);
					// create the file
					path.createNewFile();
					FileOutputStream outstream = new FileOutputStream(path);
					// get the content of the current entry
					int n;
					while ((n = zstream.read(buf)) > 0) {
						outstream.write(buf, 0, n);
					}
					outstream.close();
				}

				// get the next entry
				zentry = zstream.getNextEntry();

				// in info.dat mode stop once the info file has been extracted
				if (mode == 1 && outFilename.equals("info.dat")) {
					try {
						BufferedReader reader = new BufferedReader(new FileReader(
								new File(destdir + File.separator + outFilename)));
						String line;
						while ((line = reader.readLine()) != null) {
							;
						}
						reader.close();
						zstream.close();
						return success;
					} catch (IOException e) {
						return true;
					}
				}
			}
			zstream.close();
			return success;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Any exception while opening or reading the archive gives false.
		return false;
	}

	/**
	 * Writes a time-stamp file, zips the listed files from basedir into filename, adds the stamp
	 * last, then deletes it from basedir. A failure is thrown on as an IOException.
	 */
	public static void createBackupZip(String basedir, String filename, String[] files) throws IOException {
		ZipOutputStream archive = null;
		try {
			Date now = new Date();
			String info = "";
			for (int j = 0; j < 1; j++) {
				// The stamp is zero-padded year, month, day, then hour and minute, as in
				// YYYYMMDD-HHMM.
				info += String.format("%tY%tm%td-%tH%tM", now, now, now, now, now) + "\n";
			}
			FileOutputStream fi = new FileOutputStream(basedir + File.separator + "info.dat");
			fi.write(info.getBytes());
			fi.flush();
			fi.close();
			// open the archive
			FileOutputStream fo = new FileOutputStream(basedir + File.separator + filename);
			archive = new ZipOutputStream(fo);
			for (String f : files) {
				// An empty base keeps each listed name at the archive's top level.
				zipFileRecursively(archive, new File(basedir + File.separator + f), "");

			}
			// save info
			File addinfo = new File(basedir + File.separator + "info.dat");
			zipFileRecursively(archive, addinfo, "");
			// The temporary info.dat is removed only after it has been added to the archive.
			addinfo.delete();
			archive.flush();
			archive.close();
			fo.flush();
			fo.close();

		} catch (Exception e) {
			Log.e("", e.getMessage());
			throw new IOException(e);
		}
	}
}
