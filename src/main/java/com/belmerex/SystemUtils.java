package com.belmerex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class SystemUtils {

	/**
	 * The device's total memory in kB, as the MemTotal line of /proc/meminfo gives it.
	 */
	public static long getMemoryTotal() throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("MemTotal:")) {
					// Drops every non-digit, so "MemTotal:    3911200 kB" parses as 3911200.
					return Long.parseLong(line.replaceAll("\\D+", ""));
				}
			}
		} finally {
			// Runs on return and on exception alike, so the file is always closed.
			reader.close();
		}
		throw new IOException("MemTotal not found in /proc/meminfo");
	}
}
