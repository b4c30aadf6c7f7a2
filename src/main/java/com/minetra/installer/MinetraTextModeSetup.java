/*
 * Runs an interactive console installer that asks for settings, writes an xdb.properties file
 * under the install directory's conf folder and creates an initial federation. main builds a
 * HashMap-backed MinetraVariableListIf and then calls collectInformation and perform in that
 * order: collectInformation fills the map through InstallerConstant keys, and perform reads those
 * same keys back. Every prompt reads through one shared BufferedReader on standard input. Failures
 * print an ERROR line and end the JVM with a distinct exit code: -1 for bad usage, 1 for input or
 * properties-file errors, 2 for federation creation, and 3 or 4 for folder problems.
 */
package com.minetra.installer;

import com.minetra.anttasks.MinetraCommonUserActions;
import com.minetra.core.MinetraVersion;
import com.minetra.tools.MinetraCreateFederation;
import com.minetra.util.LicenseKeyCheck;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public final class MinetraTextModeSetup {

	/**
	 * A single buffered reader over System.in, shared by every prompt; a second reader on the same
	 * stream could lose input this one has already buffered.
	 */
	private final BufferedReader systemIn;
	private final String minetraHome;
	/**
	 * The Java home offered as the default at the first prompt, worked out once by the
	 * constructor.
	 */
	private final String javaHome;

	/**
	 * Set MINETRA_INSTALLER_DEBUG to any value to get stack traces from handleError.
	 */
	private static final boolean DEBUG = System.getenv("MINETRA_INSTALLER_DEBUG") != null;

	private static boolean underTest = false;

	public static boolean isUnderTest() {
		return underTest;
	}

	public static void setUnderTest(boolean underTest) {
		MinetraTextModeSetup.underTest = underTest;
	}

	/**
	 * Exactly three arguments are required, and the last two may be blank strings.
	 */
	public static void main(String[] args) {
		if (args.length != 3) {
			System.err.println("Usage: MinetraTextModeSetup <minetra-dir> <java-home-var> <path-var>");
			System.exit(-1);
		}
		String minetraDir = args[0];
		String javaHomeVar = args[1].trim();
		String pathVar = args[2].trim();
		// Blank variables are turned into null, so the Java-home lookup sees them as absent rather
		// than as empty paths.
		if ("".equals(javaHomeVar)) {
			javaHomeVar = null;
		}
		if ("".equals(pathVar)) {
			pathVar = null;
		}

		MinetraTextModeSetup setup = new MinetraTextModeSetup(minetraDir, javaHomeVar, pathVar);

		try {
			// Holds every collected setting; the anonymous adapter just forwards get and put to
			// this map.
			final HashMap<String, String> variables = new HashMap<String, String>();
			MinetraVariableListIf vars = new MinetraVariableListIf() {
				public String get(String varName) {
					return variables.get(varName);
				}

				public void put(String varName, String value) {
					variables.put(varName, value);
				}
			};
			// perform depends on the values stored here (federation path, page size, password,
			// license), so the two calls must stay in this order.
			setup.collectInformation(vars);
			setup.perform(vars);
			
			String successString = "* Installation successful. Please read readme.txt for additional information. *";
			stars(successString.length());
			System.out.println(successString);
			stars(successString.length());
		} catch (IOException e) {
			System.err.println("Installation failed: " + e.getMessage());
			// An IOException, such as end of input at any prompt, ends the run with exit code 1.
			handleError(e, 1);
		}
		
	}

	/**
	 * Writes xdb.properties and then creates the federation, leaving the JVM through handleError
	 * or System.exit on any failure, so the success line is printed only when both steps succeed.
	 */
	private void perform(MinetraVariableListIf vars) {
		File confDir = new File(minetraHome, "conf");
		if (!confDir.exists()) confDir.mkdirs();
		
		// create the xdb.properties in the conf folder
		File xdbProperties = new File(confDir, "xdb.properties"); 
		try {
			MinetraInstallUtils.writeXDBProperties(vars, xdbProperties);
		} catch (IOException e) {
			outerr("Failed to write " + xdbProperties.getAbsolutePath() + ": " + e.getMessage());
			// handleError exits, so no federation is attempted after a failed properties write.
			handleError(e, 1);
		}
		System.out.println();
		
		// create the initial federation now
		String federation = InstallerConstant.MINETRA_FEDERATION.get(vars);
		try {
			// The federation value is the database directory plus a file name, so its parent is
			// the database directory the user entered.
			File federationPath = new File(federation).getParentFile();
			if (!federationPath.exists() && !federationPath.mkdirs()) {
				outerr("Could not create the federation folder at " + federationPath + " (insufficient permissions?)");
				System.exit(3);
			}

	        if (!federationPath.canWrite()) {
	        	outerr("cannot write at " + federationPath.getAbsolutePath() + " (insufficient permissions?)");
	        	System.exit(4);
	        }
	        
	        MinetraCommonUserActions userActions = new MinetraCommonUserActions(2);
			
	        // A page size that Integer.parseInt rejects throws here and ends in the catch below
	        // with exit code 2.
	        userActions.createFederation(federation, InstallerConstant.MINETRA_LOGDIR.get(vars),
								 Integer.parseInt(InstallerConstant.MINETRA_PAGESIZE.get(vars)),
								 InstallerConstant.MINETRA_SUPERUSER_PASSWD.get(vars));
	        
	        // The license is applied only after createFederation has returned without throwing,
	        // using the same superuser password.
	        MinetraCreateFederation.setLicense(InstallerConstant.MINETRA_LICENSEKEY.get(vars), federation, 
	        								 InstallerConstant.MINETRA_SUPERUSER_PASSWD.get(vars));
			
		} catch (Exception e) {
			outerr("Failed to create the initial federation at " + federation + ": " +
					e.getClass().getCanonicalName() + ": " + e.getMessage());
			handleError(e, 2);
		}

		System.out.println("Created federation at " + federation);
	}


	/**
	 * Prints a stack trace only when the debug environment variable is set, then always ends the
	 * JVM with the given code.
	 */
	private static void handleError(Exception e, int errno) {
		if (DEBUG) {
			e.printStackTrace();
		}
		System.err.println("Please contact support (support@product-support.example) if the problem persists.");
		System.exit(errno);
	}

	/**
	 * Package-private, so code in the same package can create the setup directly; the Java-home
	 * lookup runs here, before any prompt.
	 */
	MinetraTextModeSetup(String minetraHome, String javaHome, String pathVar) {
		this.minetraHome = minetraHome;
		this.javaHome = determineDefaultJavaHome(javaHome, pathVar);
		this.systemIn = new BufferedReader(new InputStreamReader(System.in));
	}

	/**
	 * Prints a banner and then asks questions in a fixed order, storing each validated answer in
	 * vars; each validation loop repeats until the input passes, and only end of input (an
	 * IOException) breaks out.
	 */
	void collectInformation(MinetraVariableListIf vars) throws IOException {

		String bannerstr = "* Welcome to the installation of " + MinetraVersion.getMinetraVersionNumber() + " *";
		stars(bannerstr.length());
		System.out.println(bannerstr);
		stars(bannerstr.length());
		System.out.println();
		System.out.println("This script will set up xDB for use in " + minetraHome + " and:");
		System.out.println("\t* create an xdb.properties with default settings for the server and clients");
		System.out.println("\t* create an initial empty federation");
		System.out.println();
		System.out.println("After installation, you can review xdb.properties and adjust it as necessary");

		// Called before any prompt, so the answers stored later are the last values written for
		// their keys.
		MinetraInstallUtils.setDefaults(vars);

		boolean javaDirCorrect = false;
		while (!javaDirCorrect) {
			String chosenJavaHome = prompt("Please enter your Java home-directory", this.javaHome);
			String checkResult = MinetraInstallUtils.checkJDKPath(chosenJavaHome);
			if (checkResult == null) {
				javaDirCorrect = true;
				InstallerConstant.JAVA_HOME.set(vars, chosenJavaHome);
			} else {
				outerr("The Java directory given is incorrect: " + checkResult);
			}
		}

		boolean licensekeyCorrect = false;
		while (!licensekeyCorrect) {
			String licenseKey = prompt("Please enter your xDB license key", null);
			// An empty answer makes prompt return null here, because no default is given, and that
			// is reported as a missing key instead of being passed to the checker.
			String licenseCheckResult = (licenseKey == null) ? "missing license key" : LicenseKeyCheck.checkLicense(licenseKey);
			if (licenseCheckResult == null) {
				licensekeyCorrect = true;
				InstallerConstant.MINETRA_LICENSEKEY.set(vars, licenseKey);
			} else {
				outerr("The license-key is incorrect: " + licenseCheckResult);
			}
		}

		boolean superpasswordCorrect = false;
		while (!superpasswordCorrect) {
			// Both entries are read before either is checked, so an empty first entry still asks
			// for confirmation before the error appears.
			String password1 = promptPassword("Please enter a superuser password          ");
			String password2 = promptPassword("Please enter a superuser password (confirm)");
			if (password1 == null || password1.length() == 0) {
				outerr("Passwords must not be empty");
			} else if (!password1.equals(password2)) {
				outerr("The two entered passwords do not match");
			} else {
				superpasswordCorrect = true;
				InstallerConstant.MINETRA_SUPERUSER_PASSWD.set(vars, password1);
			}
		}

		String dbPath = 
			prompt("Database directory", minetraHome + File.separator + "data");

		// For example, a home of m on Unix with the default accepted gives
		// m/data/MinetraDatabase.bootstrap.
		InstallerConstant.MINETRA_FEDERATION.set(vars, dbPath + File.separator + "MinetraDatabase.bootstrap");

		String advanced = prompt("Do you want to alter advanced settings? [y/N]", "no");

		// Only an answer starting with y or Y opens the advanced block; the default "no" and any
		// other answer skip it.
		if (truthy(advanced)) {
			// advanced settings are handled in this block
			
			String logDir = prompt("Journal files directory (if relative, relative to data directory)", "log");
			InstallerConstant.MINETRA_LOGDIR.set(vars, logDir);
			
			long pageSize;
			boolean pageSizeCorrect;
			do {
				pageSize = enterNumber("Page size in bytes", 4096, FederationSettingsPanel.MIN_PAGE_SIZE, FederationSettingsPanel.MAX_PAGE_SIZE);
				// For example, 4096 % 512 is 0 and is accepted, while 1000 leaves 488 and is asked
				// again.
				pageSizeCorrect = pageSize % 512 == 0;
				if (!pageSizeCorrect) {
					outerr("Page size must be a multiple of 512 bytes");
				} else {
					InstallerConstant.MINETRA_PAGESIZE.set(vars, String.valueOf(pageSize));
				}
			} while(!pageSizeCorrect);
	
			boolean portAvailable;
			do {
				// Repeats until portAvailable reports the entered port as free; range errors are
				// handled inside enterNumber.
				long portNumber = enterNumber("Server port number", 1235, ServerSettingsPanel.MIN_PORT_NUMBER, ServerSettingsPanel.MAX_PORT_NUMBER);
				// The cast is lossless because the value is at most 65535.
				portAvailable = MinetraInstallUtils.portAvailable((int) portNumber);
				if (!portAvailable) {
					outerr("There is already a service running at port " + portNumber + ", please select another port");
				} else {
					InstallerConstant.MINETRA_SERVER_PORT.set(vars, String.valueOf(portNumber));
				}
			} while(!portAvailable);
			
			String wantWebServer = prompt("Want webserver running? [y/N]", "no");
			if (truthy(wantWebServer)) {
				// Reset because the server loop above left this flag true.
				portAvailable = false;
				do {
					long portNumber = enterNumber("Webserver port number", 1280, ServerSettingsPanel.MIN_PORT_NUMBER, ServerSettingsPanel.MAX_PORT_NUMBER);
					portAvailable = MinetraInstallUtils.portAvailable((int) portNumber);
					if (!portAvailable) {
						outerr("There is already a service running at port " + portNumber + ", please select another port");
					} else {
						InstallerConstant.MINETRA_WEBSERVER_PORT.set(vars, String.valueOf(portNumber));
					}
				} while(!portAvailable);
			} else {
				// An empty string is stored when the webserver is declined.
				InstallerConstant.MINETRA_WEBSERVER_PORT.set(vars, "");
			}
	
			String allowOthersToServer = prompt("May other hosts access the server? [y/N]", "no");
			if (truthy(allowOthersToServer)) {
				// "*" is stored for access from other hosts and "localhost" for local-only access.
				InstallerConstant.MINETRA_SERVER_ADDRESS.set(vars, "*");
			} else {
				InstallerConstant.MINETRA_SERVER_ADDRESS.set(vars, "localhost");
			}
			
			String allowOthersToWebServer = prompt("May other hosts access the webserver? [y/N]", "no");
			if (truthy(allowOthersToWebServer)) {
				InstallerConstant.MINETRA_WEBSERVER_ADDRESS.set(vars, "*");
			} else {
				InstallerConstant.MINETRA_WEBSERVER_ADDRESS.set(vars, "localhost");
			}
			
			// The page size chosen above sets the upper limit on cache pages for both server and
			// client.
			memoryDialog(vars, InstallerConstant.MINETRA_SERVER_MIN_MEMORY, InstallerConstant.MINETRA_SERVER_MAX_MEMORY,
					InstallerConstant.MINETRA_SERVER_CACHEPAGES, pageSize, "Server");
	
			memoryDialog(vars, InstallerConstant.MINETRA_MIN_MEMORY, InstallerConstant.MINETRA_MAX_MEMORY,
					InstallerConstant.MINETRA_CACHEPAGES, pageSize, "Client");
			
			String vmOpts = prompt("Extra Java Options", MinetraInstallUtils.getStandardJVMOptions());
			InstallerConstant.MINETRA_OPTS.set(vars, vmOpts);

		} else {
			// advanced settings are skipped -> use defaults

			String serverPort = MinetraInstallUtils.findAvailablePort("1235", true);
			if (!"1235".equals(serverPort)) {
				System.out.println("Using port " + serverPort);
			}
			InstallerConstant.MINETRA_SERVER_PORT.set(vars, serverPort);
		}
	}
	
	/**
	 * Asks for -Xms and -Xmx values until each parses and meets the minimum and the initial value
	 * is not above the maximum, then bounds the cache-page count by how many pages fit in the
	 * maximum.
	 */
	private void memoryDialog(MinetraVariableListIf vars,
							  InstallerConstant lower, InstallerConstant upper, InstallerConstant cachePagesVar,
							  long pageSize, String target)
	throws IOException {
		boolean memorySet = false;
		long minMemBytes = -1;
		long maxMemBytes = -1;
		while (!memorySet) {
			String minMem = null;
			String maxMem = null;
			boolean haveMinMemory = false;
			while (!haveMinMemory) {
				minMem = prompt(target + " JVM initial memory size (-Xms)", "128M");
				try {
					minMemBytes = MinetraInstallUtils.getMemory(minMem);
					// JAVA_MEM_SIZE_MIN is 16777216 bytes, so '16M' is the smallest value accepted.
					if (minMemBytes < JVMSettingsPanel.JAVA_MEM_SIZE_MIN) {
						outerr("Initial memory must be at least 16 megabytes ('16M')");
					} else {
						haveMinMemory = true;
					}
				} catch (NumberFormatException nfe) {
					outerr("Incorrect format for memory value, example values: '512M', '2G'");
				}
			}
			boolean haveMaxMemory = false;
			while (!haveMaxMemory) {
				maxMem = prompt(target + " JVM maximum memory size (-Xmx)", "256M");
				try {
					maxMemBytes = MinetraInstallUtils.getMemory(maxMem);
					if (maxMemBytes < JVMSettingsPanel.JAVA_MEM_SIZE_MIN) {
						outerr("Maximum memory must be at least 16 megabytes ('16M')");
					} else {
						haveMaxMemory = true;
					}
				} catch (NumberFormatException nfe) {
					outerr("Incorrect format for memory value, example values: '512M', '2G'");
				}
			}
			// Equal values pass; for example 512M initial with 256M maximum repeats both prompts,
			// while 128M with 128M is accepted.
			if (minMemBytes > maxMemBytes) {
				outerr("Initial memory must be smaller than maximum.");
				// repeat the loop here, entering new memory settings
			} else {
				// done. memorySet = true and remember the used initial and maximum memory usage
				memorySet = true;
				lower.set(vars, minMem);
				upper.set(vars, maxMem);
			}
		}
		// For example, if 256M parses to 268435456 bytes, 4096-byte pages give a limit of 65536
		// pages.
		long maxCachePages = maxMemBytes / pageSize;
		// The range starts at 0, so the default 0 is always accepted.
		long cachePages = enterNumber("Number of cachepages (0 means 50% VM memory):", 0, 0, maxCachePages);
		cachePagesVar.set(vars, String.valueOf(cachePages));
	}
	
	private boolean truthy(String userinput) {
		// "Y", "yes" and "yep" are true; "no", "n", an empty string and null are false.
		return (userinput != null) && userinput.toLowerCase().startsWith("y"); 
	}
	
	private static void stars(int num) {
		for (int i=0; i<num; i++) System.out.print('*');
		System.out.println();
	}
	
	/**
	 * Reads a password without echo when a console exists; otherwise it falls back to the plain
	 * prompt, where the typed text is visible.
	 */
	private String promptPassword(String prompt) throws IOException {
		try {
			Console console = System.console();
			if (null == console) {
				// no interactive console available, read the plain input instead
				return prompt(prompt, null);
			}
	    	char[] password = console.readPassword(prompt + ": ");
	    	// End of input aborts the run, as in prompt.
	    	if (password == null) {
	    		throw new IOException("Unexpected end of input");
	    	}
	    	return new String(password);
		} catch (NoSuchMethodError e) {
			return prompt(prompt, null); // console API not available
		}
	}

	/**
	 * Asks again until checkNumber accepts the value; an empty answer uses the default, which is
	 * checked like any other input.
	 */
	private long enterNumber(String prompt, long defaultValue, long min, long max) throws IOException {
		long number = -1;
		boolean entered = false;
		while (!entered) {
			String value = prompt(prompt, String.valueOf(defaultValue));
			// checkNumber returns -1 to reject a value, either for being out of range or,
			// possibly, for not being a number.
			number = MinetraInstallUtils.checkNumber(min, max, value);
			entered = number != -1;
			if (!entered) {
				outerr("Value is not in the correct range [" + min + "-" + max + "]");
			}
		}
		return number;
	}

	/** Determine a good Java home by checking the environment.
	 */
	private String determineDefaultJavaHome(String javaHome, String pathVar) {
		return MinetraInstallUtils.findJavaOnUnix(javaHome, pathVar);
	}

	private void outerr(String str) {
		System.err.println("ERROR: " + str);
	}

	/**
	 * Shows the default in brackets, flushes so the label appears before input is read, and
	 * returns the default for an empty line, which is null when no default was given.
	 */
	private String prompt(String label, String defaultvalue) throws IOException {
		if (defaultvalue == null) {
			System.out.print(label + ": ");
		} else {
			System.out.print(label + " [" + defaultvalue + "] : ");
		}
		System.out.flush();
		String newvalue = this.systemIn.readLine();
		// End of input throws rather than returning, so no validation loop can spin forever on a
		// closed stream.
		if (newvalue == null) {
			throw new IOException("Unexpected end of input");
		}
		if ("".equals(newvalue)) {
			newvalue = defaultvalue;
		}
		return newvalue;
	}

}
