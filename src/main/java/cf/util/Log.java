/*
 * Supplies shared console writers and number-formatting helpers, plus per-instance indentation for
 * nested output. begin adds two spaces of indent, and end removes two without going below zero.
 * close releases the instance's writer unless it is the shared console one.
 */
package cf.util;

import cf.common.Param;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;

public class Log {
	
	public static int Verbosity = Param.Verbosity;

	// Default log output to console
	public static PrintWriter stdout =
		new PrintWriter(System.out, true);
	public static PrintWriter stderr =
		new PrintWriter(System.err, true);

	/**
	 * Time stamps get at least four integer digits and exactly three decimals, so 12.5 becomes
	 * 0012.500.
	 */
	public static final DecimalFormat tf = new DecimalFormat("0000.000");
	/**
	 * Index n holds a format with n decimal places, so precision accepts n from 0 to 6 only.
	 */
	public static final DecimalFormat[] df = new DecimalFormat[7];
	static {
		df[0] = new DecimalFormat("0");
		df[1] = new DecimalFormat("0.0");
		df[2] = new DecimalFormat("0.00");
		df[3] = new DecimalFormat("0.000");
		df[4] = new DecimalFormat("0.0000");
		df[5] = new DecimalFormat("0.00000");
		df[6] = new DecimalFormat("0.000000");
	}

	private File logfile;
	private PrintWriter log;
	private int indent;

	public Log(String fn) throws IOException {
		logfile = null;
		log = stdout;
		indent = 0;
	}

	public void close() {
		// The shared console writer stays open for the rest of the program.
		if (log != null && log != stdout)
			log.close();
		log = null;
	}

	public void begin() { indent = indent + 2; }

	private void println(PrintWriter out, String s) {
		// Each line is prefixed by the current indent and followed by an empty line.
		for (int i = 0; i < indent; ++i)
			out.print(" ");
		out.println(s);
		out.println();
	}
	
	public void println(String s) {
	}
	
	public void end() {
		indent = indent - 2;
		if (indent < 0) indent = 0;
	}

	public void println(int verbosity, String s) {
	}

	public static String precision(int n, double x) {
		return df[n].format(x);
	}

	public static String fraction(int prec, double frac, double total) {
		// A zero total yields a question mark instead of a division; fraction(2, 1, 3) gives 0.33,
		// and percentage(1, 3) gives 33.33%.
		return total == 0 ? "?" : precision(prec, frac / total);
	}

	public static String percentage(double frac, double total) {
		return total == 0 ? "?%" : precision(2, 100*frac / total) + "%";
	}

	public static String getClassName(Object o) { return (o.getClass().getName()); }

}
