/*
 * Routes leveled log messages through a shared list of handlers, which starts with the logcat
 * handler and DebugLogHandler. Each public level method passes its level, message, optional
 * throwable and a fixed stack depth to doLog. doLog drops messages below logLevelFilter, appends
 * the throwable, and can prefix the caller location found through component and where. It then
 * splits long bodies into chunks, and delegatePrintln hands each chunk to every handler. The tag,
 * filter, spacing and extraInfo settings are static fields shared by all callers, and
 * fillComponentLogLevelCache reads per-component levels from Conf into componentLogLevels.
 */
package com.fenlazo.util.debug;

import android.util.Pair;

import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.PhoneNumbers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpRequestBase;

public class Log {

    /**
     * Serves as the initial tag and as the tag for setTag's own announcement, which goes straight
     * to android.util.Log and so bypasses the filter and the handlers.
     */
    public static final String DEFAULT_TAG = "LL";

    /**
     * Tag passed to every handler; the static block sets it to DEFAULT_TAG and only setTag changes
     * it afterwards.
     */
    private static String tag;

    public static final File NAMED_PIPE_FILE = new File("/data/data/com.fenlazo.qatools/files/log_fifo");

    /**
     * When set, the x* methods log their extra information
     */
    public static boolean extraInfo = false;

    /**
     * Minimum level that is logged
     */
    public static int logLevelFilter = android.util.Log.DEBUG;

    /**
     * Support component-specific log levels
     */
    public static boolean supportComponentLevels = false;
    
    /**
     * Cache of component log levels, suitable for use with supportComponentLevels = true
     */
    protected static Map<String, Integer> componentLogLevels = new HashMap<String, Integer>();
    
    /**
     * When not 0, prefix messages with the caller location; when not 1, pad the
     * location to a multiple of this spacing
     */
    public static int logWhereSpacing = 0;

    /**
     * Multiplier applied to the pad width of the location prefix
     */
    public static int pad_invert = 1;

    /**
     * Default stack depth of the caller reported in log lines
     */
    public static final int defaultWhereDepth = 2;
    
    /**
     * Together these cap one logged body at ten 4000-character lines; text between the ninth line
     * and the final 4000 characters is dropped.
     */
    private static final int MAX_LINES = 10;
    private static final int MAX_CHARS_PER_LINE = 4000;

    /**
     * Copy-on-write: registerHandler and unregisterHandler swap in a new list instead of mutating
     * it, so delegatePrintln can iterate without a lock and keeps the old list if a change happens
     * mid-iteration.
     */
    protected static List<LogHandler> logHandlers = new ArrayList<LogHandler>() {
    	{ 
    		add(LogcatHandler.getInstance());
	    	add(DebugLogHandler.getInstance());
    	}
    };
    
    static {
    	tag = DEFAULT_TAG;
    }

    // ==============================================================================
    // Log handler
    // ==============================================================================
    
    public static Iterable<LogHandler> getLogHandlers() {
        // Later registrations replace this list rather than altering it, so a caller iterating it
        // sees the handlers as they were at the time of the call.
        return logHandlers;
    }

    public static synchronized void registerHandler(LogHandler handler) {
    	List<LogHandler> newHandlers = new ArrayList<LogHandler>(logHandlers);
    	newHandlers.add(handler);
        logHandlers = newHandlers;
    }
    
    /**
     * An absent handler leaves the list untouched; a handler registered twice loses only its first
     * entry, since ArrayList.remove drops the first equal element.
     */
    public static synchronized void unregisterHandler(LogHandler handler) {
    	if (logHandlers.contains(handler)) {
	    	List<LogHandler> newHandlers = new ArrayList<LogHandler>(logHandlers);
	        newHandlers.remove(handler);
	        logHandlers = newHandlers;
    	}
    }

    // ==============================================================================
    // Tag
    // ==============================================================================

    public static String getTag() {
        return tag;
    }

    /** 
     * Sets a String to be used as the Android logger tag. Returns the
     * previous tag. A tag change is reported directly to the Android
     * logger, without using the Log facilities.
     * 
     * @param tag
     * @return the previous tag
     */
    public static String setTag(String tag) {
        // A null or unchanged tag keeps the current one and announces nothing; the previous tag is
        // returned either way.
        String previousTag = Log.tag;
        if (tag != null && !tag.equals(previousTag)) {
            Log.tag = tag;
            android.util.Log.i(DEFAULT_TAG, "Tag: " + tag);
        }
        return previousTag;
    }

    /** 
     * @return true if tag currently DEFAULT_TAG
     */
    public static boolean isDefaultTag() {
        return DEFAULT_TAG.equals(tag);
    }

    // ==============================================================================
    // Frame tracing
    // ==============================================================================

    public static String shorten(String canonical) {
        // Drops a leading com., org. or net., maps two known leading package names to two-letter
        // shortcuts, then cuts every dotted segment except the last to its first letter; for
        // example org.apache.http.X becomes apache.http.X and then a.h.X.
        char period = '.';
        String match = "" + period;
        int startPos = 0;
        StringBuilder classNameBuilder = new StringBuilder(canonical);
        
        // Remove the most generic parts of the package first
        if (classNameBuilder.indexOf("com.") == 0 ||
                classNameBuilder.indexOf("org.") == 0 ||
                classNameBuilder.indexOf("net.") == 0) {
            classNameBuilder.delete(0, 4);
        }
        
        // Find known prefixes, and replace them with shortcuts
        if (classNameBuilder.indexOf("fenlazo") == 0) {
            // With the shortcut at 0-1 and its dot at 2, starting at 3 keeps the shortcut whole,
            // so ll.util.debug.Log ends as ll.u.d.Log.
            classNameBuilder.replace(0, 7, "ll");
            startPos = 3;  // skip over trailing shortcut
        } else if (classNameBuilder.indexOf("wavemarket") == 0) {
            classNameBuilder.replace(0, 10, "wm");
            startPos = 3;  // skip over trailing shortcut
        }
        
        // For remaining period-separated names, delete all but the first letter
        for (int namePos = startPos; namePos < classNameBuilder.length(); namePos += 2) {
            int subPos = classNameBuilder.indexOf(match, namePos+1);
            if (subPos < 0) {
                break;
            }
            // After each deletion a segment is one letter plus its dot, so stepping namePos by 2
            // lands on the next segment's first letter; the last segment has no following dot and
            // is kept whole.
            classNameBuilder.delete(namePos+1, subPos);
        }
        return classNameBuilder.toString();
    }

    /**
     * Depth counts frames of an Exception made here, so 0 is this method and 1 is its caller.
     */
    public static String where(int depth) {
        return where(depth, new Exception());
    }

    public static String where(int depth, Throwable throwable) {
        String retVal = "";
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace != null) {
        	// A depth greater than the trace length falls back to the last frame.
        	String className = shorten(trace[depth > trace.length ? (trace.length - 1) : depth].getClassName());
            retVal = where(depth, throwable, className);
        }
        return retVal;
    }

    /**
     * Formats the frame at depth as shortClassName.method:line, for example a.h.X.run:42; the
     * class part is taken from the argument, not from the frame.
     */
    public static String where(int depth, Throwable throwable, String shortClassName) {
        String where = "";
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace != null) {
            StackTraceElement elem = trace[depth > trace.length ? (trace.length - 1) : depth];
            int lineno = elem.getLineNumber();
            where = shortClassName + "." + elem.getMethodName() + ":" + lineno;
        }
        return where;
    }

    /**
     * Returns the full and shortened class names of the frame at depth, or two empty strings when
     * there is no trace; doLog uses the short name in its location prefix.
     */
    public static Pair<String, String> component(int depth, Throwable throwable) {
        Pair<String, String> retVal;
        StackTraceElement[] trace = throwable.getStackTrace();
        if (trace == null) {
            retVal = new Pair<String, String>("", "");
        } else {
        	String className  = trace[depth > trace.length ? (trace.length - 1) : depth].getClassName();
            String shortClassName = shorten(className);
            retVal = new Pair<String, String>(className, shortClassName);
        }
        return retVal;
    }

    // ==============================================================================
    // Internal logging
    // ==============================================================================

    private static void doLog(int level, String msg, Throwable throwable, int depth) {
        // Messages below logLevelFilter are dropped before any string is built; the xi and xw
        // variants are also gated by extraInfo before they reach here.
        int chunkStart = 0;
        if (level >= logLevelFilter) {
            // optimistic: this is the typical case, short message
            String body = (msg == null) ? "" : msg;  // allow null messages
            if (throwable != null) {
                // With log.stacktrace set, the full trace is appended on new lines; otherwise only
                // the throwable's toString follows a bar.
                if (Conf.getBoolean("log.stacktrace", false)) {
                    body += "\n" + android.util.Log.getStackTraceString(throwable);
                } else {
                    body += " | " + throwable; 
                }
            }
            // handle message prefix
            if (logWhereSpacing != 0) {
                // Created here so that trace[0] is doLog, trace[1] is the public level method, and
                // trace[2], the default depth, is the code that called it.
                Exception bodyException = new Exception();
                Pair<String, String> componentPair = component(depth, bodyException);
                String where = where(depth, bodyException, componentPair.second);
                if (logWhereSpacing != 1) {
                    // Rounds the location width up to a multiple of logWhereSpacing: length 23
                    // with spacing 8 gives fix 1 and width 24, which is multiplied by pad_invert
                    // and passed to PhoneNumbers.pad.
                    int fix = where.length() % logWhereSpacing;  // padding verbosity on the right
                    if (fix != 0) {
                        fix = logWhereSpacing - fix;
                    }
                    where = PhoneNumbers.pad(where, (where.length() + fix) * pad_invert);
                }
                body = where + " | " + body;
            }
            // decide stdout/logcat length
            if (body.length() <= MAX_CHARS_PER_LINE) {
                delegatePrintln(level, tag, body);
            } else {
                // split into lines, chunkStart is the start and chunkEnd the end of each line
                int chunkEnd = 0;
                int chunkCount = 0;
                // Example: a 9,000-character body yields the ranges 0-4000, 4000-8000 and
                // 8000-9000, with the last two prefixed CONTINUED.
                while (chunkEnd < body.length()) {
                    if (chunkCount < MAX_LINES - 1) {
                        chunkEnd = Math.min(chunkStart + MAX_CHARS_PER_LINE, body.length());
                    } else {
                        // here on the last line: emit the ending MAX_CHARS_PER_LINE characters
                        chunkEnd = body.length();
                        // On the tenth line only the final 4000 characters are kept: for 50,000
                        // characters, chunkStart is 36,000 and tail is 46,000, so 10,000 skipped
                        // characters are reported before 46,000-50,000 is printed.
                        int tail = chunkEnd - MAX_CHARS_PER_LINE;
                        int skipped = tail - chunkStart;
                        if (skipped > 0) {
                            // log a suffix message
                            delegatePrintln(level, tag, "  TRIMMED | " + "   ... " + skipped + " chars ...");
                        }
                        // Setting chunkStart to tail makes this the last chunk, since chunkEnd
                        // already equals the body length and the while test then fails.
                        chunkStart = tail;
                    }
                    if (chunkCount == 0) {
                        delegatePrintln(level, tag, body.substring(chunkStart, chunkEnd));
                    } else {
                        delegatePrintln(level, tag, "CONTINUED | " + body.substring(chunkStart, chunkEnd));
                    }
                    chunkCount++;
                    chunkStart += MAX_CHARS_PER_LINE;
                }
            }
        }
    }

	private static void delegatePrintln(int level, String tag, String msg) {
		// The for-each reads logHandlers once, so a handler registered while this loop runs
		// receives only later lines.
		for (LogHandler handler : logHandlers) {
			handler.println(level, tag, msg);
		}
	}

    // ==============================================================================
    // Logging methods 
    // ==============================================================================

    public static void v(String msg) { doLog(android.util.Log.VERBOSE, msg, null, defaultWhereDepth); }
    public static void v(String msg, Throwable throwable) { doLog(android.util.Log.VERBOSE, msg, throwable, defaultWhereDepth);  }
    public static void v(Throwable throwable) { doLog(android.util.Log.VERBOSE, ""+throwable, throwable, defaultWhereDepth);  }
                                                    
    public static void d(String msg) { doLog(android.util.Log.DEBUG, msg, null, defaultWhereDepth);  }
    public static void d(String msg, Throwable throwable) {  doLog(android.util.Log.DEBUG, msg, throwable, defaultWhereDepth); }
    public static void d(Throwable throwable) {  doLog(android.util.Log.DEBUG, ""+throwable, throwable, defaultWhereDepth); }

    public static void i(String msg) { doLog(android.util.Log.INFO, msg, null, defaultWhereDepth);  }
    public static void i(String msg, Throwable throwable) { doLog(android.util.Log.INFO, msg, throwable, defaultWhereDepth); }
    public static void i(Throwable throwable) { doLog(android.util.Log.INFO, ""+throwable, throwable, defaultWhereDepth); }

    /**
     * The [X] prefix marks extra-information lines; when extraInfo is false, nothing is formatted
     * or logged.
     */
    public static void xi(String msg) { if (extraInfo) {doLog(android.util.Log.INFO, "[X] " + msg, null, defaultWhereDepth); }  }
    public static void xi(String msg, Throwable throwable) { if (extraInfo) { doLog(android.util.Log.INFO, "[X] " + msg, throwable, defaultWhereDepth); }  }
    public static void xi(Throwable throwable) { if (extraInfo) { doLog(android.util.Log.INFO, "[X] " + throwable, throwable, defaultWhereDepth); }  }

    /**
     * dw and de log at the same levels as w and e.
     */
    public static void dw(String msg) { doLog(android.util.Log.WARN, msg, null, defaultWhereDepth);  }
    public static void dw(String msg, Throwable throwable) {  doLog(android.util.Log.WARN, msg, throwable, defaultWhereDepth); }
    public static void dw(Throwable throwable) {  doLog(android.util.Log.WARN, ""+throwable, throwable, defaultWhereDepth); }
    
    public static void xw(String msg) { if (extraInfo) { doLog(android.util.Log.WARN, "[X] " + msg, null, defaultWhereDepth); }  }
    public static void xw(String msg, Throwable throwable) {  if (extraInfo) {doLog(android.util.Log.WARN, "[X] " + msg, throwable, defaultWhereDepth); }  }
    public static void xw(Throwable throwable) {  if (extraInfo) {doLog(android.util.Log.WARN, "[X] " + throwable, throwable, defaultWhereDepth); } }

    public static void w(String msg) { doLog(android.util.Log.WARN, msg, null, defaultWhereDepth);  }
    public static void w(String msg, Throwable throwable) {  doLog(android.util.Log.WARN, msg, throwable, defaultWhereDepth); }
    public static void w(Throwable throwable) {  doLog(android.util.Log.WARN, ""+throwable, throwable, defaultWhereDepth); }

    public static void e(String msg) { doLog(android.util.Log.ERROR, msg, null, defaultWhereDepth);  }
    public static void e(String msg, Throwable throwable) {  doLog(android.util.Log.ERROR, msg, throwable, defaultWhereDepth); }
    public static void e(Throwable throwable) {  doLog(android.util.Log.ERROR, ""+throwable, throwable, defaultWhereDepth); }
    public static void de(String msg) { doLog(android.util.Log.ERROR, msg, null, defaultWhereDepth);  }
    public static void de(String msg, Throwable throwable) {  doLog(android.util.Log.ERROR, msg, throwable, defaultWhereDepth); }
    public static void de(Throwable throwable) {  doLog(android.util.Log.ERROR, ""+throwable, throwable, defaultWhereDepth); }

    /**
     * Logs only the request method and URI at INFO; headers and body are not read.
     */
    public static void httpRequest(HttpRequestBase request) {
        RequestLine requestLine = request.getRequestLine();
        String logLine = "HTTP req: " + requestLine.getMethod() + " " + requestLine.getUri();
        doLog(android.util.Log.INFO, logLine, null, defaultWhereDepth);
    }

    public static void httpResponse(HttpResponse response) {
        StatusLine statusLine = response.getStatusLine();
        String logLine = "HTTP resp: " + statusLine.getStatusCode() + " " + statusLine.getReasonPhrase();
        doLog(android.util.Log.INFO, logLine, null, defaultWhereDepth);
    }
    
    // ==============================================================================
    // Component log level configuration
    // ==============================================================================

    public static void setLogLevel(String levelString) {
        // Applies to every later doLog call; input that cannot be parsed sets DEBUG.
        logLevelFilter = parseLogLevel(levelString);
    }

    /**
     * Only the first letter counts, ignoring case, so warn and W both give WARN; null, empty or
     * unknown letters give DEBUG.
     */
    protected static int parseLogLevel(String levelString) {
        int level;
        if (levelString == null || "".equals(levelString)) {
            level = android.util.Log.DEBUG;
        } else {
            char abbr = levelString.toUpperCase(Locale.ENGLISH).charAt(0);
            switch (abbr) {
            case 'V': level = android.util.Log.VERBOSE; break;
            case 'D': level = android.util.Log.DEBUG; break;
            case 'I': level = android.util.Log.INFO; break;
            case 'W': level = android.util.Log.WARN; break;
            case 'E': level = android.util.Log.ERROR; break;
            default: level = android.util.Log.DEBUG;
            }
        }
        return level;
    }

    /**
     * Resolves a component's level from Conf, most specific key first, and always stores a value
     * under shortName, falling back to defaultLevel when no key matches.
     */
    protected static void fillComponentLogLevelCache(String longName, String shortName, int defaultLevel) {
        // 1. try the longName
        //    com.fenlazo.util.debug.Log
        String logLevelSpec = Conf.getString("log.level." + longName);
        // 2. try the shortName
        //    com.fenlazo.util.debug.Log
        if (logLevelSpec == null) {
            logLevelSpec = Conf.getString("log.level." + shortName);
        }
        // 3. search the prefixes of the longName
        //    log.level.com.fenlazo
        //    log.level.com
        if (logLevelSpec == null) {
            logLevelSpec = getComponentLevelByPrefix(longName);
        }
        // 4. search the prefixes of the shortName
        //    log.level.ll.util
        //    log.level.ll
        if (logLevelSpec == null) {
            logLevelSpec = getComponentLevelByPrefix(shortName);
        }
        // 5. retain default...
        if (logLevelSpec != null) {
            int logLevel = parseLogLevel(logLevelSpec);
            componentLogLevels.put(shortName, logLevel);
        } else {
            componentLogLevels.put(shortName, defaultLevel);
        }
    }

    /**
     * Tries each shorter dotted prefix of packageName but never the full name: for a.b.C it looks
     * up log.level.a.b and then log.level.a. It stops once only the dot at index 9 of the
     * log.level. prefix remains, returning null if nothing matched.
     */
    protected static String getComponentLevelByPrefix(String packageName) {
        String logLevelSpec = null;
        StringBuilder builder = new StringBuilder("log.level." + packageName);
        int idot;
        while (logLevelSpec == null) {
            idot = builder.lastIndexOf(".");
            // strip one trailing name at a time, stopping at the "log.level." prefix
            if (idot <= 9) {
                break;
            }
            logLevelSpec = Conf.getString(builder.delete(idot, builder.length()).toString());
        }
        return logLevelSpec;
    }
}
