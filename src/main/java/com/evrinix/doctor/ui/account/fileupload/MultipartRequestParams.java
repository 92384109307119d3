package com.evrinix.doctor.ui.account.fileupload;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text fields and file parts of a multipart/form-data request. The body holds the text fields
 * first, then the file parts, each in the order they are put; a later put with the same key
 * replaces the earlier value.
 */
public class MultipartRequestParams {

	private static final String LINE_END = "\r\n";

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();

	private final LinkedHashMap<String, FilePart> fileParams = new LinkedHashMap<String, FilePart>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (key != null && file != null) {
			String type = URLConnection.guessContentTypeFromName(file.getName());
			fileParams.put(key, new FilePart(file, null, file.getName(),
					type != null ? type : "application/octet-stream"));
		}
	}

	/**
	 * The bitmap is sent as a JPEG file.
	 */
	public void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			fileParams.put(key, new FilePart(null, new ByteArrayInputStream(out.toByteArray()),
					key + ".jpg", "image/jpeg"));
		}
	}

	/**
	 * The stream is read when the request is sent, and closed then.
	 */
	public void put(String key, InputStream stream, String fileName, String contentType) {
		if (key != null && stream != null) {
			fileParams.put(key, new FilePart(null, stream, fileName, contentType));
		}
	}

	/**
	 * Writes the whole multipart body with the given boundary.
	 */
	public void writeTo(OutputStream out, String boundary) throws IOException {
		for (Map.Entry<String, String> entry : urlParams.entrySet()) {
			write(out, "--" + boundary + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
			write(out, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
			write(out, entry.getValue() + LINE_END);
		}
		for (Map.Entry<String, FilePart> entry : fileParams.entrySet()) {
			FilePart part = entry.getValue();
			write(out, "--" + boundary + LINE_END);
			write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + part.fileName + "\"" + LINE_END);
			write(out, "Content-Type: " + part.contentType + LINE_END + LINE_END);
			InputStream in = part.file != null ? new FileInputStream(part.file) : part.stream;
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			write(out, LINE_END);
		}
		write(out, "--" + boundary + "--" + LINE_END);
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static class FilePart {
		final File file;
		final InputStream stream;
		final String fileName;
		final String contentType;

		FilePart(File file, InputStream stream, String fileName, String contentType) {
			this.file = file;
			this.stream = stream;
			this.fileName = fileName;
			this.contentType = contentType;
		}
	}
}
