/*
 * Saves the body of an HTTP POST or GET response to a local file, returning true only when the
 * status is 200 and the whole body was copied. Both methods take the same path: open an
 * HttpURLConnection with redirects off, copy the optional header map into request properties,
 * check the status, then stream the body in 16384-byte chunks into the destination file. A
 * volatile cancelled flag is shared by both methods and set by cancel() from another thread;
 * nothing in this class clears it, so after a cancel every later download on this instance stops
 * after its first read.
 */
package jp.co.obraria.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HttpDownloader {
	volatile boolean cancelled = false;

	/**
	 * Only sets the flag; a running download notices it after its next successful read,
	 * disconnects and returns false, leaving the bytes already written in the file.
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * headers is read as a String-to-String map, so a non-String key or value throws
	 * ClassCastException, which the IOException handlers below do not catch.
	 */
	public boolean downloadPost(String url, String body, String destPath, HashMap headers) {
		InputStream in = null;
		FileOutputStream out = null;

		// A null or empty URL or destination skips the request and falls through to the final
		// return false.
		if (url != null && url.length() != 0) {
			if (destPath != null && destPath.length() != 0) {
				try {
					HttpURLConnection conn;
					conn = (HttpURLConnection)(new URL(url)).openConnection();
					conn.setRequestMethod("POST");
					conn.setInstanceFollowRedirects(false);
					if (headers != null) {
						Set entries = headers.entrySet();
						for (Iterator i=entries.iterator(); i.hasNext();) {
							Map.Entry e = (Map.Entry)i.next();
							conn.setRequestProperty((String)e.getKey(), (String)e.getValue());
						}
					}

					if (body != null) {
						PrintStream ps = new PrintStream(conn.getOutputStream());
						ps.print(body);
						ps.close();
					}
					conn.connect();

					int response = conn.getResponseCode();
					// A status other than 200, a redirect among them, is logged and the method
					// returns false without writing the file.
					if (response != HttpURLConnection.HTTP_OK) {
						// information
						FileUtil.log("httpResponse=" + response + ",[" + conn.getResponseMessage() + "]");
						conn.disconnect();
						return false;
					}

					// バッファを読み込むためのInputStream
					in = conn.getInputStream();
					// 出力ファイルを開く
					File file = new File(destPath);
					// The file is only opened after a 200 status, and false here means it is
					// truncated rather than appended to.
					out = new FileOutputStream(file, false);
					// 読み取り用の小さなバッファ
					byte[] buf = new byte[16384];
					while (true) {
						// InputStreamの読み取り
						int size = in.read(buf);
						// read returns -1 at end of stream; a 40000-byte body takes at least three
						// reads before that -1, since each read fills at most 16384 bytes.
						if (size <= 0) {
							break;
						}
						// Checked after a read but before its write, so the chunk just read is
						// dropped and the partial file is left on disk, closed in finally.
						if (cancelled) {
							conn.disconnect();
							return false;
						}
						out.write(buf, 0, size);
					}
					conn.disconnect();
					return true;
				} catch (MalformedURLException e) {
				} catch (IOException e) {
				} finally {
					// InputStreamの処理中に例外が発生したときもちゃんとクローズするように、
					// finallyブロックでクローズ。
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {

						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
		// Also reached after any MalformedURLException or IOException, which are swallowed without
		// being logged.
		return false;
	}

	/**
	 * Same flow as downloadPost with no request body, but the arguments are checked with early
	 * returns.
	 */
	public boolean downloadGet(String srcUrl, String destPath, HashMap headers) {
		if (srcUrl == null || srcUrl.length() == 0) {
			return false;
		}
		if (destPath == null || destPath.length() == 0) {
			return false;
		}
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// HTTP接続のための準備
			HttpURLConnection conn;
			conn = (HttpURLConnection)(new URL(srcUrl)).openConnection();
			conn.setRequestMethod("GET");
			conn.setInstanceFollowRedirects(false);
			if (headers != null) {
				Set entries = headers.entrySet();
				for (Iterator i=entries.iterator(); i.hasNext();) {
					Map.Entry e = (Map.Entry)i.next();
					conn.setRequestProperty((String)e.getKey(), (String)e.getValue());
				}
			}
			conn.connect();

			int response = conn.getResponseCode();
			if (response != HttpURLConnection.HTTP_OK) {
				// information
				FileUtil.log("httpResponse=" + response + ",[" + conn.getResponseMessage() + "]");
				conn.disconnect();
				return false;
			}

			// バッファを読み込むためのInputStream
			in = conn.getInputStream();
			// 出力ファイルを開く
			File file = new File(destPath);
			out = new FileOutputStream(file, false);
			// 読み取り用の小さなバッファ
			byte[] buf = new byte[16384];
			while (true) {
				// InputStreamの読み取り
				int size = in.read(buf);
				if (size <= 0) {
					break;
				}
				if (cancelled) {
					conn.disconnect();
					return false;
				}
				out.write(buf, 0, size);
			}
			conn.disconnect();
			return true;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			// InputStreamの処理中に例外が発生したときもちゃんとクローズするように、
			// finallyブロックでクローズ。
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {

				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}
}
