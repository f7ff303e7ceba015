package com.fenlazo.util.debug;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.java.Conf;
import com.fenlazo.util.java.FlexibleProperties;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This receiver allows runtime configuration of various behaviors, which is sometimes helpful
 * for lightweight debugging tasks. It is only enabled when the qatools package is installed
 * with the expected signature, and it only accepts broadcasts from senders holding the
 * T2A permission.
 *
 * The following properties are read from the qatools property file on startup and by the
 * reconfiguration action Ch:
 *
 * * dbgton : set to true to turn on the debug flag
 * * dbgspk : set to true to enable spoken debugging information
 *
 * The results of Pr, ls, Po and Pe are sent back through the caller's "cb" PendingIntent.
 */
public class DebugReceiver extends BroadcastReceiver implements Runnable {

    /**
     * Maps a slot name to the method that Po invokes and ls lists. It is called with no target and
     * no arguments, so only static, parameterless methods succeed.
     */
    private static HashMap<String, Method> pokeMethods;

    private static HashMap<String, Method> peekMethods;

    /**
     * Replaced as a whole by loadProperties, and only after a complete load. A failed read keeps
     * the previous set.
     */
    public static FlexibleProperties properties = new FlexibleProperties();

    /**
     * Empty until init passes the signature check. getFlag builds "pkg.<targetPackage>." keys from
     * it, and isTargetedAtThisPackage compares TRGTPKG against it.
     */
    public static String targetPackage = "";

    /**
     * Set only by init, once a qatools signature matched. It stays false when the package is
     * absent or signed differently.
     */
    public static boolean signatureVerified = false;

    /**
     * Prefixes every trace from this receiver with "QRPC " so the lines can be filtered together.
     */
    private static void logQrpc(String message) {
        Log.w("QRPC " + message);
    }

    /**
     * Enables the debugging support when the qatools package with the expected signature is
     * installed: turns on extra log info, announces this package and registers the receiver.
     *
     * @param context
     */
    public static void init(Context context) {
        // Make sure it's not a hijacked APK, only responds for qatools signatures.
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        // Becomes true only on an exact match of one whole certificate string. Any other signer
        // leaves debugging off.
        boolean signatureMatches = false;

        try {
            info = pm.getPackageInfo("com.fenlazo.qatools",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                String s = signature.toCharsString();
                // toCharsString gives the hex form of the signing certificate. The comparison is
                // exact and case-sensitive.
                if ("30820332308202f002044add0598300b06072a8648ce3804030500307f310b3009060355040613025553310b3009060355040813024341311330110603550407130a456d65727976696c6c6531193017060355040a1310576176654d61726b65742c20496e632e31143012060355040b130b456e67696e656572696e67311d301b06035504031314576176654d61726b657420446576656c6f706572301e170d3039313032303030333433325a170d3337303330373030333433325a307f310b3009060355040613025553310b3009060355040813024341311330110603550407130a456d65727976696c6c6531193017060355040a1310576176654d61726b65742c20496e632e31143012060355040b130b456e67696e656572696e67311d301b06035504031314576176654d61726b657420446576656c6f706572308201b73082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a0381840002818054f4a73789a90c58544631ce5222c695cad5985d7e5b47ed10854cc85e85e9c64804102f969af75d988c72b14afd0d1b0f5c9da2334f659dec13ae93c99bdabb5869cf7b0881e66d28435df864fb775642a334eabecedba69fec7442d25780f516be3fedb05cf626058f2d19d273324d00d3e6b7f72d40da17ce8c660e507b77300b06072a8648ce3804030500032f00302c02141ab9cee0428c6d7b15373e53d0e74782a02263d90214682731cca23b54ce282d19b3a9277e6be7a6b186".equals(s)) {
                    signatureMatches = true;
                    break;
                }
            }
            // Installed but signed differently, so this returns before any flag, broadcast or
            // receiver is touched.
            if (!signatureMatches) {
                return;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // The qatools package is not installed, so debugging silently stays off.
            return;
        }

        signatureVerified = true;

        Log.extraInfo = true;

        String tag = Log.getTag();
        targetPackage = context.getPackageName();
        String ver = AppEntry.getVersionInfo();

        // Announce tag, package and version with a local broadcast
        LocalBroadcastManager.getInstance(context).sendBroadcast(buildInfoIntent(tag, targetPackage, ver));

        // Registered only after signatureVerified is set, so actions can only arrive in a process
        // that passed the check.
        registerActions(context);

        // Loaded last, after targetPackage is set, because getFlag builds its package-specific
        // keys from it.
        loadProperties(context);
    }

    /**
     * REASON: Registers a receiver for all the QRPC actions, guarded by the T2A permission
     * OTHER CLASSES: android.content.IntentFilter
     * ACTIONS: none
     *
     * @param context
     */
    public static void registerActions(Context context) {
        IntentFilter filter = new IntentFilter();
        // An action not added here never reaches onReceive, even if onReceive has a branch for it.
        filter.addAction("com.fenlazo.qrpc.Ch");
        filter.addAction("com.fenlazo.qrpc.XN");
        filter.addAction("com.fenlazo.qrpc.XS");
        filter.addAction("com.fenlazo.qrpc.Th");
        filter.addAction("com.fenlazo.qrpc.ThP");
        filter.addAction("com.fenlazo.qrpc.ANR");
        filter.addAction("com.fenlazo.qrpc.Av");
        filter.addAction("com.fenlazo.qrpc.Pr");
        filter.addAction("com.fenlazo.qrpc.ls");
        filter.addAction("com.fenlazo.qrpc.Po");
        filter.addAction("com.fenlazo.qrpc.Pe");
        // Only senders holding the T2A permission can deliver these broadcasts. With a null
        // handler, onReceive runs on the main thread.
        context.registerReceiver(new DebugReceiver(), filter, "com.fenlazo.qrpc.T2A", null);
    }

    /**
     * REASON: Performs the received QRPC action when it targets this package
     * OTHER CLASSES: none
     * ACTIONS: none
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Set only for Th, so only the deliberate throw escapes. Every other failure is dropped by
        // the catch below.
        boolean needThrowProtection = false;
        try {
            String action = intent.getAction();

            // A broadcast without TRGTPKG acts in every registered app. With TRGTPKG, only the
            // named package acts.
            if (isTargetedAtThisPackage(intent)) {
                if ("com.fenlazo.qrpc.Ch".equals(action)) {
                    logQrpc("Chg!");
                    loadProperties(context);

                } else if ("com.fenlazo.qrpc.XN".equals(action)) {
                    logQrpc("Exit!");
                    // Ends the process at once with status -1, before this broadcast returns.
                    System.exit(-1);

                } else if ("com.fenlazo.qrpc.XS".equals(action)) {
                    logQrpc("Exit~");
                    // XS exits on a separate thread after a delay, so this broadcast can finish
                    // first; see run().
                    Thread softlyKiller = new Thread(this);
                    softlyKiller.start();

                } else if ("com.fenlazo.qrpc.Th".equals(action)) {
                    logQrpc("Throw");
                    needThrowProtection = true;
                    // Deliberately crashes the app. The catch rethrows this exception because the
                    // flag was set just before it.
                    throw new RuntimeException("QRPC Throw");

                } else if ("com.fenlazo.qrpc.ANR".equals(action)) {
                    // Blocks the main thread, where this receiver runs, to provoke an Application
                    // Not Responding. An interrupt does not end the loop.
                    while (true) {
                        try {
                            Thread.sleep(5000);
                            logQrpc("ANR");
                        } catch (InterruptedException e) {
                        }
                    }

                } else if ("com.fenlazo.qrpc.Av".equals(action)) {
                    logQrpc("Avouch");
                    AssertionReporter.report("QRPC");

                } else if ("com.fenlazo.qrpc.Pr".equals(action)) {
                    logQrpc("Pr");
                    replyWithString(context, intent, Conf.dump());

                } else if ("com.fenlazo.qrpc.ls".equals(action)) {
                    // list peekable and pokable values
                    logQrpc("LS");
                    sendReply(context, intent, listMethods());
                } else if ("com.fenlazo.qrpc.Po".equals(action)) {
                    logQrpc("POKE");
                    // call a poke method
                    sendReply(context, intent, pokeMethod(intent));
                } else if ("com.fenlazo.qrpc.Pe".equals(action)) {
                    logQrpc("Peek");
                    // call a peek method
                    sendReply(context, intent, peekMethod(intent));
                } else {
                    // Unknown actions are only logged, and no reply is sent.
                    logQrpc("?? " + action);
                }
            }
        } catch (Exception ex) {
            // Every exception except the deliberate Th one is dropped, so a malformed request
            // cannot crash the host app.
            if (needThrowProtection && ex instanceof RuntimeException) throw (RuntimeException) ex;
        }
    }

    /**
     * REASON: Returns a reply string back to the caller
     * OTHER CLASSES: android.content.Intent
     * ACTIONS: none
     * METHOD PARAMS: <context> context: Application Context; <intent> intent: Intent; <str> str: String
     *
     * @param context
     * @param intent
     * @param str
     */
    private void replyWithString(Context context, Intent intent, String str) {
        Intent reply = new Intent();
        // "re" is the reply extra shared by Pr and the peek and poke results.
        reply.putExtra("re", str);
        sendReply(context, intent, reply);
    }

    /**
     * REASON: Sends the reply intent through the caller's callback PendingIntent, if there is one
     * OTHER CLASSES: android.content.Intent, android.app.PendingIntent
     * ACTIONS: none
     * METHOD PARAMS: <context> context: application context; <intent> intent: QRPC intent; <reply> reply: reply intent
     *
     * @param context
     * @param intent
     * @param reply
     */
    private void sendReply(Context context, Intent intent, Intent reply) {
        // Without a "cb" PendingIntent the result is computed and then discarded.
        PendingIntent callback = intent.getParcelableExtra("cb");
        if (callback != null) {
            // "cb4" echoes the request action, so a caller that shares one callback can tell the
            // replies apart.
            reply.putExtra("cb4", intent.getAction());
            try {
                // A cancelled callback is ignored, and the caller simply gets no reply.
                callback.send(context, 0, reply);
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }

    /**
     * REASON: Allows calling code to retrieve the name of every available peek and poke method.
     * OTHER CLASSES: none
     * ACTIONS: none
     */
    private Intent listMethods() {

        Intent intent = new Intent();

        // Peek names go under "pe" and poke names under "po". Their argument extras are "pearg"
        // and "poarg".
        putMethodNames(intent, peekMethods, "pe", "pearg");
        putMethodNames(intent, pokeMethods, "po", "poarg");

        return intent;
    }

    /**
     * REASON: Puts the names of the methods in the given map into the intent.
     * OTHER CLASSES: android.content.Intent
     * ACTIONS: none
     * METHOD PARAMS: <intent> intent: Intent; <methodMap> methodMap: HashMap<String, Method>;
     * <nameKey> nameKey: String; <argKey> argKey: String;
     *
     * @param intent
     * @param methodMap
     * @param nameKey
     * @param argKey
     */
    private void putMethodNames(Intent intent, HashMap<String, Method> methodMap, String nameKey, String argKey) {
        // A map that was never set is listed as empty instead of failing.
        if (methodMap == null) methodMap = new HashMap<String, Method>();
        // Iteration runs under the map's own monitor. Code that modifies the map must hold the
        // same lock.
        synchronized (methodMap) {
            ArrayList<String> keys = new ArrayList<String>(methodMap.size());
            ArrayList<String> argTypes = new ArrayList<String>(methodMap.size());
            for (Map.Entry<String, Method> entry : methodMap.entrySet()) {
                String k = entry.getKey();
                Method m = entry.getValue();
                keys.add(k);
                StringBuilder argstr = new StringBuilder();
                boolean needComma = false;
                for (Class<?> paramType : m.getParameterTypes()) {
                    if (needComma) argstr.append(',');
                    needComma = true;
                    argstr.append(paramType.getName());
                }
                argTypes.add(argstr.toString());
            }
            // toArray yields Object[], which is stored as a Serializable extra, not a String[].
            // getStringArrayExtra will not read it.
            intent.putExtra(nameKey, keys.toArray());
            intent.putExtra(argKey, argTypes.toArray());
        }
    }

    /**
     * REASON: Allows calling code to call any registered poke method and retrieve the result.
     * OTHER CLASSES: android.content.Intent
     * ACTIONS: none
     * METHOD PARAMS: <intent> intent: Intent
     *
     * @param intent
     */
    private Intent pokeMethod(Intent intent) {
        return invokeSlot(pokeMethods, intent);
    }

    /**
     * REASON: Allows calling code to call any registered peek method and retrieve the result.
     * OTHER CLASSES: android.content.Intent
     * ACTIONS: none
     * METHOD PARAMS: <intent> intent: Intent
     *
     * @param intent
     */
    private Intent peekMethod(Intent intent) {
        return invokeSlot(peekMethods, intent);
    }

    /**
     * REASON: Calls the appropriate peek or poke method, depending on the mapping passed in here.
     * OTHER CLASSES: java.lang.reflect.Method, android.content.Intent
     * ACTIONS: none
     * METHOD PARAMS: <methodMap> methodMap: HashMap<String, Method>; <intent> intent: Intent
     *
     * @param methodMap
     * @param intent
     */
    private Intent invokeSlot(HashMap<String, Method> methodMap, Intent intent) {

        // A missing "slot" extra looks up null, which maps to no method and gives the "!m" reply.
        String slotName = intent.getStringExtra("slot");
        String[] slotArgs = intent.getStringArrayExtra("args");

        Method  method = methodMap != null ? methodMap.get(slotName) : null;
        Intent reply = new Intent();

        // The slot name is echoed so the caller can match the reply to its request.
        reply.putExtra("slot", slotName);

        if (method == null) {
            // "!m" marks a slot name with no registered method.
            reply.putExtra("re", "!m");
        } else {
            try {
                // Only static methods without arguments are invoked; the args are not passed on
                Object ret = method.invoke(null);
                // A result is turned into a string with + "". A null result is sent as a null
                // "re", which is distinct from the "!" error strings.
                if (ret != null)
                    reply.putExtra("re", ret + "");
                else
                    reply.putExtra("re", (String) null);

            } catch (InvocationTargetException ie) {
                // Reports an exception thrown inside the invoked method, with the cause's class
                // and message. For example: "!class java.lang.IllegalStateException:bad".
                reply.putExtra("re", "!" + ie.getCause().getClass() + ":" + ie.getCause().getMessage());
            } catch (Throwable th) {
                // "!c:" reports a failure of the call itself. Examples are a non-static method, a
                // method that needs arguments, or an inaccessible method.
                reply.putExtra("re", "!c:" + th.getClass() + ":" + th.getMessage());
            }
        }

        return reply;
    }

    /**
     * REASON: Exits the process three seconds in the future. Runs on a separate thread.
     * OTHER CLASSES: none
     * ACTIONS: none
     */
    @Override
    public void run() {
        try {
            // A three-second grace period before the exit. An interrupt only shortens the wait; it
            // never cancels the exit.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        Log.w("QRPC Exit Soon Now");
        System.exit(-1);
    }

    /**
     * REASON: Decides whether a particular communication is meant for this application package
     * OTHER CLASSES: android.content.Intent
     * ACTIONS: none
     * METHOD PARAMS: <intent> intent: Intent
     *
     * @param intent
     * @return boolean
     */
    protected boolean isTargetedAtThisPackage(Intent intent) {

        String targetPkg = intent.getStringExtra("TRGTPKG");
        // Null means the broadcast is for every app. Otherwise an exact, case-sensitive match with
        // the package name is required.
        return targetPkg == null || targetPkg.equals(targetPackage);
    }

    /**
     * REASON: Loads the flexible properties from the qatools property file
     * OTHER CLASSES: java.io.FileInputStream, java.io.FileNotFoundException
     * ACTIONS: none
     * METHOD PARAMS: <context> context: Application Context;
     *
     * @param context
     */
    public static void loadProperties(Context context) {

        FileInputStream fis = null;

        try {
            FlexibleProperties loaded = new FlexibleProperties();
            fis = new FileInputStream("/data/data/com.fenlazo.qatools/files/QAP");
            loaded.load(fis);
            fis.close();
            // Swapped in only after the whole file parsed. An exception before this line keeps the
            // previous properties and flags.
            properties = loaded;

            // Flags are reapplied on every load. A key missing from the new file resets its flag
            // to false.
            DebugFlags.enabled = getFlag("dbgton", false);

            SpeechQueue.enabled = getFlag("dbgspk", false);

        } catch (Exception ex) {
            // a missing or unreadable file leaves the current properties in place
            boolean missingFile = ex instanceof FileNotFoundException;
        } finally {
            // Covers the case where load throws before the close above.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * REASON: Reads a boolean flag, preferring the package specific "pkg." key over the "def." key
     * OTHER CLASSES: com.fenlazo.util.java.FlexibleProperties
     * ACTIONS: none
     *
     * @param flagName
     * @param defaultValue
     * @return boolean
     */
    public static boolean getFlag(String flagName, boolean defaultValue) {
        // For example, package "com.example.app" and flag "dbgton" give
        // "pkg.com.example.app.dbgton". When present, that key wins over "def.dbgton".
        String restrictedFlag = "pkg." + targetPackage + "." + flagName;
        if (properties.containsKey(restrictedFlag)) {
            return properties.getBoolean(restrictedFlag, defaultValue);
        } else {
            return properties.getBoolean("def." + flagName, defaultValue);
        }
    }

    /**
     * REASON: Builds the info intent which announces the tag, package and version of this application.
     * OTHER CLASSES: none
     * ACTIONS: none
     * METHOD PARAMS: <tag> tag: String; <pkg> pkg: String; <ver> ver: String
     *
     * @param tag
     * @param pkg
     * @param ver
     * @return Intent
     */
    public static Intent buildInfoIntent(String tag, String pkg, String ver) {
        Intent intent = new Intent("com.fenlazo.action.LL_INFO");
        if (tag != null) intent.putExtra("com.fenlazo.extra.TAG", tag);
        if (targetPackage != null) intent.putExtra("com.fenlazo.extra.PKG", targetPackage);
        if (ver != null) intent.putExtra("VER", ver);
        intent.putExtra("Plog", 1);
        return intent;
    }
}
