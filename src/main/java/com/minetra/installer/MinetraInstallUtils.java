package com.minetra.installer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.NumberFormat;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Some common constants and utility methods for use by installer code 
**/

abstract public class MinetraInstallUtils {
  private static Frame frame;
  
  private MinetraInstallUtils() {
  }

  public static Frame getFrame() {
    // Created hidden on the first call and reused after that.
    if (null == frame) {
      frame = new Frame();
      frame.setVisible(false);
    }
    return frame;
  }

  public static String getStandardJVMOptions () {
    // A missing os.name is treated as a non-HP-UX system.
    String opSys = System.getProperty("os.name");
    if (opSys != null) {
        opSys = opSys.toLowerCase();
    }
    else {
       opSys = "";
    }

    if (opSys.indexOf("hp-ux") == -1) {
        return "-server";
    }
    else {
        // HP-UX gets an extra VM option
        return "-server -XdoCloseWithReadPending";
    }
  }

  public static  boolean unixPlatform() {
    // Any platform whose file separator is '/' is treated as Unix.
    return File.separatorChar == '/';
  }

  /** starts a command
   * @param cmdArray the command to execute, first element should be the executable
   * @param resultArray the output variable 
   * @return the exit code of the process or -1 in case of an exception
   **/

  public static  int executeCommand(String[] cmdArray, String[] resultArray) {
    Runtime rt = Runtime.getRuntime();
    Process p = null;
    String result;
    try {
      p = rt.exec(cmdArray);
      p.getOutputStream().close();
      // Standard error is read on its own thread while standard output is read here, so that
      // neither pipe fills up and stops the process; then the process is waited for. Standard
      // output comes first, then standard error. On an exception, resultArray[0] gets the
      // exception message, so the array needs at least one element.
      final InputStream errorStream = p.getErrorStream();
      final String[] error = new String[1];
      Thread errorReader = new Thread() {
        public void run() {
          error[0] = inputStreamToString(errorStream);
        }
      };
      errorReader.start();
      result = inputStreamToString(p.getInputStream());
      errorReader.join();
      result += error[0];
      p.waitFor();
    } catch (Exception e) {
      result = e.getMessage();
      resultArray[0] = result;
      return -1;
    }

    resultArray[0] = result;
    return p.exitValue();
  }

  /**
   * Lines are joined with "\n" and there is no trailing newline. On an IOException the partial
   * text is dropped and "" is returned. The stream is closed once it is read to its end.
   */
  private static String inputStreamToString(InputStream in) {
      BufferedReader br = new BufferedReader(new InputStreamReader(in));
      String result = "";
      try {
        String s = br.readLine();
        while (s != null) {
           if ("".equals(result)) {
              result += s;
           }
           else {
              result += ("\n") + s;
           }
           s = br.readLine();
        }
        br.close();
      }
      catch (IOException e) {
        System.err.println("IOException during inputStreamToString " + e);
        return "";
      }
     return result;
  }

  private static final String NOT_A_DIR = "The entered path is not a valid directory";
  private static final String JAVA_COMMAND_NOT_FOUND = "A java command could not be found in the given directory";
  private static final String JAVA_COMMAND_EXECUTION_FAILED = "Could not execute the java command in the given directory";
  private static final String JAVA_COMMAND_NOT_JDK = "The Java-directory given does not seem to have a correct JDK installed";
  private static final String JAVA_VERSION_REQUIRED = "1.5";
  private static final String JAVA_VERSION_INCORRECT = "xDB requires JDK " + JAVA_VERSION_REQUIRED + ", the given JDK is incorrect";

  /**
   * Returns null when the JDK is accepted, otherwise one of the messages above. Checks run in
   * order: directory, executable present, exit code 0, output mentions "java" or "openjdk", then
   * version.
   */
  public static  String checkJDKPath(String path) {
    if (!isPath(path)) {
      return NOT_A_DIR;
    }
    String javaCommand;
    String cmdArray[];
    if (unixPlatform()) {
      javaCommand = path + "/bin/java";
      cmdArray = new String[] {
        javaCommand,
        "-version"};
    } else {
      javaCommand = path + "\\bin\\java.exe";
      cmdArray = new String[] {
        javaCommand,
        "-version"};
    }
    File javaExecutable = new File(javaCommand);
    if (!javaExecutable.exists()) {
      return JAVA_COMMAND_NOT_FOUND;
    }
    String result[] = new String[1];
    int executeCommandResult = executeCommand(cmdArray, result);
    String resultText = result[0];
    if (executeCommandResult != 0) {
      return JAVA_COMMAND_EXECUTION_FAILED;
    }
    // An OpenJDK names itself "openjdk", with no "java" in its output.
    if (resultText.indexOf("java") == -1 && resultText.indexOf("openjdk") == -1) {
      return JAVA_COMMAND_NOT_JDK;
    }
    String javaVersions[] = new String[] {
      "1.0",
      "1.1",
      "1.2",
      "1.3",
      "1.4",
      "1.5",
      "1.6",
      "1.7",
      "1.8",
      "1.9" };
    int userVersionAsInt = -1;
    int requiredVersionAsInt = -1;
    // Each version string found in the output overwrites the match, so the highest listed one
    // wins. For output containing "1.6.0_20", the user index is 6 against a required index of 5
    // and the check passes. If nothing matches, the index stays -1 and the JDK is rejected, unless
    // its version is 9 or later (below).
    for (int i=0; i<javaVersions.length; i++) {
      if (resultText.indexOf(javaVersions[i]) != -1) {
        userVersionAsInt = i;
      }
      if (JAVA_VERSION_REQUIRED.indexOf(javaVersions[i]) != -1) {
        requiredVersionAsInt = i;
      }
    }
    // From JDK 9 on the version has no "1." prefix, as in "17.0.15": newer than every listed one.
    Matcher newVersion = Pattern.compile("version \"([0-9]+)").matcher(resultText);
    if (newVersion.find() && Integer.parseInt(newVersion.group(1)) > 1) {
      userVersionAsInt = javaVersions.length;
    }
    if (userVersionAsInt < requiredVersionAsInt) {
      return JAVA_VERSION_INCORRECT;
    }
    return null;
  }
  public static  boolean isPath(String path) {
    File pathDir = new File(path);
    return pathDir.isDirectory();
  }

  /**
   * A non-null javaHome wins. Otherwise every PATH entry holding a "java" file is checked, and the
   * last one found is kept as the parent of that directory. For "/usr/bin:/opt/jdk/bin/" where
   * both contain java, the result is "/opt/jdk". Returns "" when nothing is found.
   */
  public static  String findJavaOnUnix(String javaHome, String pathString) {
    String ret = "";
    try {
      if (null != javaHome) {
        ret = javaHome;
      }
      else if (null != pathString) {

        StringTokenizer pathEntries = new StringTokenizer(pathString, ":");
        while (pathEntries.hasMoreTokens()) {
          String dir = pathEntries.nextToken();
          if (dir.endsWith("/")) {
            dir = dir.substring(0, dir.length() - 1);
          }
          String fileName = dir + "/java";
          File javaFile = new File(fileName);
          if (javaFile.exists()) {
            int lastSlash = dir.lastIndexOf("/");
            if (lastSlash != -1) {
              dir = dir.substring(0, lastSlash);
            }
            ret = dir;
          }
        }
      }
    }
    catch (Exception e) {
      System.err.println(e);
      ret = "";
    }
    return ret;
  }

  /**
   * Returns -1 for both unparseable and out-of-range input, so -1 is only distinct when min is 0
   * or more. NumberFormat.parse reads from the start of the string and ignores trailing text, so
   * "12abc" gives 12.
   */
  public static  long checkNumber(long min, long max, String s) {
    long ret;
    try {
      Number n = NumberFormat.getIntegerInstance().parse(s);
      if (n.longValue() < min || n.longValue() > max) {
        return -1;
      }
      ret = n.longValue();
    }
    catch (Exception e) {
      ret = -1;
    }
    return ret;
  }

  /**
   * A successful connection means something is listening, so the port counts as taken. Any failure
   * to connect counts as free.
   */
  public static  boolean portAvailable(int portNumber) {
    boolean available = true;
    try {
      Socket sock = new Socket("localhost", portNumber);
      available = false;
      sock.close();
    }
    catch (Throwable t) {
    }
    return available;
  }

  public static  String findAvailablePort(String firstPortNumber, boolean debug) {
    String portNumber = firstPortNumber;
    boolean portAvailable = false;
    int numTries = 0;
    do {
      long portNo = MinetraInstallUtils.checkNumber(ServerSettingsPanel.MIN_PORT_NUMBER, ServerSettingsPanel.MAX_PORT_NUMBER, portNumber);
      if (portNo == -1) {
        break; // not a valid port: no more are tried, and the original value is returned
      }
      portAvailable = MinetraInstallUtils.portAvailable((int) portNo);
      if (!portAvailable) {
        portNumber = String.valueOf(portNo + 1);
        if (debug) {
          System.out.println("Warning: server port unavailable, trying port " + portNumber + " instead");
        }
      }
      // The count is raised after each check, so at most 51 ports are tried. If none is free, the
      // original value is returned.
      if (++numTries > 50) {
        if (debug) {
          System.out.println("Error: gave up trying to find free port");
        }
        break;
      }
    }
    while (!portAvailable);
    return  portAvailable ? portNumber : firstPortNumber;
  }

  public static  String determineServerXmx(long pageSize, long cacheSize) {
    // For 4096-byte pages and 65536 pages, this is 256 MB of cache and returns "512". Integer
    // division truncates, so under 1 MB of cache gives "0".
    long numBytes = pageSize * cacheSize;
    long numMB = numBytes / (1024 * 1024);
    numMB *= 2; //double the cache size to get JVM heap size
    return String.valueOf(numMB);
  }
  public static  void showError(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  public static  void dontEnlarge(Component cmp) {
    // The width is left effectively unbounded, while the height is capped at the preferred height.
    cmp.setMaximumSize(new Dimension(Short.MAX_VALUE, (cmp.getPreferredSize().height)));
  }

  static void readXDBProperties(MinetraVariableListIf vars, File xdbProperties) throws IOException{
    BufferedReader propReader = new BufferedReader(new FileReader(xdbProperties));
    try {
       // The name must be upper case letters and underscores, and one pair of surrounding quotes
       // is stripped. The reluctant group keeps the closing quote out of the value, so
       // MINETRA_SERVER_PORT="1235" gives 1235. Comment lines, blank lines and other names never
       // match and are skipped.
       Pattern linePattern = Pattern.compile("^([A-Z_]+)=\"?(.*?)\"?$");
       String line;
       while ((line = propReader.readLine()) != null) {
        Matcher matcher = linePattern.matcher(line);
        if (matcher.matches()) {
          String name = matcher.group(1);
          String value = matcher.group(2);
          try {
            InstallerConstant constant = InstallerConstant.valueOf(name);
            // Blank values are skipped so they cannot overwrite values that are already set.
            if (value != null && !"".equals(value.trim())) {
              constant.set(vars, value);
            }
          }
          catch (IllegalArgumentException e) {
            // not an InstallerConstant. Still want to save
            if (value != null && !"".equals(value.trim())) {
              vars.put(name, value);
            }
          }
        }
      }
    }
    finally {
      propReader.close();
    }
  }

  static void writeXDBProperties(MinetraVariableListIf vars, File xdbProperties) throws IOException {
    // The whole file is replaced, and any setting not written below is lost.
    FileWriter out = new FileWriter(xdbProperties);
    try {
      comment(out, "xDB configuration file");
      comment(out, "changing these settings applies to all commands run through 'xdb'");
      comment(out, "But the memory settings and VM options do not apply to the Windows service!");
      comment(out, "Edit bin\\xDB Server.lax for that");
      comment(out, "you can create a settings file that only applies to a single user by");
      comment(out, "copying this file to a .xdb.properties in your $HOME directory");
      property(out, "MINETRA_BOOTSTRAP", "minetra://localhost:" + InstallerConstant.MINETRA_SERVER_PORT.get(vars));
      comment(out, "the name of the default database");
      property(out, "MINETRA_DATABASE", vars.get("MINETRA_DATABASE"));
      comment(out, "credentials, do not use in production systems!");
      property(out, "MINETRA_USERNAME", vars.get("MINETRA_USERNAME"));
      property(out, "MINETRA_PASSWORD", vars.get("MINETRA_PASSWORD"));
      out.write(NEWLINE);
      property(out, InstallerConstant.MINETRA_MAX_MEMORY, vars);
      property(out, InstallerConstant.MINETRA_MIN_MEMORY, vars);
      property(out, InstallerConstant.MINETRA_CACHEPAGES, vars);
      out.write(NEWLINE);
      comment(out, "Server settings");
      property(out, InstallerConstant.MINETRA_FEDERATION, vars);
      property(out, InstallerConstant.MINETRA_SERVER_MAX_MEMORY, vars);
      property(out, InstallerConstant.MINETRA_SERVER_MIN_MEMORY, vars);
      property(out, InstallerConstant.MINETRA_SERVER_ADDRESS, vars);
      property(out, InstallerConstant.MINETRA_SERVER_PORT, vars);
      property(out, InstallerConstant.MINETRA_SERVER_CACHEPAGES, vars);
      property(out, InstallerConstant.MINETRA_WEBSERVER_ADDRESS, vars);
      property(out, InstallerConstant.MINETRA_WEBSERVER_PORT, vars);
      property(out, InstallerConstant.MINETRA_WEBSERVER_NO_WEBADMIN, vars);
      out.write(NEWLINE);
      property(out, InstallerConstant.MINETRA_OPTS, vars);
      property(out, "MINETRA_HOME", InstallerConstant.USER_INSTALL_DIR.get(vars));
      property(out, "MINETRA_JAVA_HOME", InstallerConstant.JAVA_HOME.get(vars));
    }
    finally {
      out.close();
    }
  }

  private static void property(FileWriter out, String name, String value) throws IOException {
    out.write(name);
    out.write('=');
    if (value != null) {
      out.write(value.replaceAll(FIND_SINGLE_BACKSLASH, REPLACE_DOUBLE_BACKSLASH));
    }
    out.write(NEWLINE);
  }

  /**
   * Writes the constant's description as a comment line, then NAME=value. A null value gives
   * "NAME=" with nothing after it.
   */
  private static void property(FileWriter out, InstallerConstant constant, MinetraVariableListIf ip) throws IOException {
    comment(out, constant.getDescription());
    out.write(constant.name());
    out.write('=');
    String value = constant.get(ip);
    if (value != null) {
      value = value.replaceAll(FIND_SINGLE_BACKSLASH, REPLACE_DOUBLE_BACKSLASH);
      out.write(value);
    }
    out.write(NEWLINE);
  }

  private static void comment(FileWriter out, String comment) throws IOException {
    out.write('#');
    out.write(' ');
    out.write(comment);
    out.write(NEWLINE);    
  }

  /**
   * Matches a backslash with no backslash on either side, so "C:\xdb" becomes "C:\\xdb" while an
   * existing "\\" is left as it is.
   */
  private static final String FIND_SINGLE_BACKSLASH = "(?<!\\\\)\\\\(?!\\\\)";
  private static final String REPLACE_DOUBLE_BACKSLASH = "\\\\\\\\";
  private static final String NEWLINE = System.getProperty("line.separator");

  static void setDefaults(MinetraVariableListIf vars) {
    String federation;
    // On Windows the bootstrap file goes under the database path, or under install dir/data when
    // no database path is set.
    if (System.getProperty("os.name").toLowerCase().indexOf("windows") != -1) {
        String dataDir = InstallerConstant.MINETRA_DATABASE_PATH.get(vars);
        if (dataDir == null) {
            dataDir = InstallerConstant.USER_INSTALL_DIR.get(vars) + "/data";
        }
        federation = dataDir + "/MinetraDatabase.bootstrap";
    } else {
        federation = "/var/local/xdb/MinetraDatabase.bootstrap";
    }
    InstallerConstant.MINETRA_FEDERATION.setDefault(vars, federation);
    InstallerConstant.MINETRA_SERVER_ADDRESS.setDefault(vars, "localhost");
    InstallerConstant.MINETRA_WEBSERVER_ADDRESS.setDefault(vars, "localhost");
    InstallerConstant.MINETRA_SERVER_PORT.setDefault(vars, "1235");
    InstallerConstant.MINETRA_WEBSERVER_PORT.setDefault(vars, "1280");
    InstallerConstant.MINETRA_SERVER_CACHEPAGES.setDefault(vars, "0");
    InstallerConstant.MINETRA_MAX_MEMORY.setDefault(vars, "256M");
    InstallerConstant.MINETRA_MIN_MEMORY.setDefault(vars, "128M");
    InstallerConstant.MINETRA_CACHEPAGES.setDefault(vars, "0");
    InstallerConstant.MINETRA_SERVER_MAX_MEMORY.setDefault(vars, "256M");
    InstallerConstant.MINETRA_SERVER_MIN_MEMORY.setDefault(vars, "128M");
    InstallerConstant.MINETRA_LOGDIR.setDefault(vars, "log");
    InstallerConstant.MINETRA_PAGESIZE.setDefault(vars, "4096");
    InstallerConstant.MINETRA_OPTS.setDefault(vars, "-server");
  }

  /**
   * Empty input gives 0. "256M" gives 268435456, and a G suffix multiplies by 1024 three times.
   */
  static long getMemory(String s) {
    if (s.length() == 0) {
      return 0;
    }
    char sizeIndicator = s.charAt(s.length() - 1);
    if (sizeIndicator == 'M' || sizeIndicator == 'm') {
      return Long.parseLong(s.substring(0,s.length()-1))*1024*1024;
    }
    else if (sizeIndicator == 'G' || sizeIndicator == 'g') {
      return Long.parseLong(s.substring(0, s.length()-1))*1024*1024*1024;
    }
    else {
      // parse exception, let the caller decide what to do here
      return Long.parseLong(s);
    }
  }
}
