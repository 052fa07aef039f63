/*
 * Writes every regular file under a directory tree into one zip archive, naming each entry by its
 * path relative to the root.
 */
package co.briberix.pub.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 폴더 압축
 */
public class ZipUtills {

	/**
	 * srcDir 아래의 파일을 모두(하위 폴더 포함, 상대경로로) zipPath 하나로 압축한다.
	 * zipPath가 srcDir 안에 있으면 그 파일 자신은 넣지 않는다.
	 */
	public static void zip(String srcDir, String zipPath) throws IOException {
		File zipFile = new File(zipPath);
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			File src = new File(srcDir);
			// rootLen strips the root and its separator: for "/data/log" it is 10, so
			// "/data/log/a/b.txt" becomes "a/b.txt".
			addDir(zos, src, src.getPath().length() + 1, zipFile.getCanonicalFile());
		} finally {
			zos.close();
		}
	}

	private static void addDir(ZipOutputStream zos, File dir, int rootLen, File zipFile) throws IOException {
		File[] files = dir.listFiles();
		// listFiles returns null for a non-directory or a read error; such a folder adds nothing,
		// and empty folders produce no entries.
		if (files == null) return;
		byte[] buf = new byte[8192];
		for (File f : files) {
			if (f.isDirectory()) {
				addDir(zos, f, rootLen, zipFile);
				continue;
			}
			// Canonical paths are compared because the archive being written may sit inside
			// srcDir.
			if (f.getCanonicalFile().equals(zipFile)) continue;

			zos.putNextEntry(new ZipEntry(f.getPath().substring(rootLen)));
			FileInputStream in = new FileInputStream(f);
			try {
				int n;
				while ((n = in.read(buf)) > 0) zos.write(buf, 0, n);
			} finally {
				in.close();
			}
			zos.closeEntry();
		}
	}
}
