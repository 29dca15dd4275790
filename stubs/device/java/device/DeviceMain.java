// Stands in for the phone the app runs on: the start command's console. It starts stubs/server,
// launches the app under Robolectric through Device and reads commands from standard input.
package device;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

/**
 * Starts the backend server, hands its base URL to the app through a system property, then runs
 * Console as the one JUnit test under Robolectric, where each line of standard input is one
 * command and the screen is printed after each. The process exits 0 only when that test ends
 * without failure.
 */
public final class DeviceMain {
    static final String HELP = "commands: screen | tap <id|text> | type <id> <text> | item <list id> <n> | menu <id>"
            + " | scroll <id> | back | wait | shot <file.png> | open <activity> [name[:type]=value ...]"
            + " | broadcast <receiver> [name[:type]=value ...] | js <bridge> <method> [argument ...] | quit";

    public static void main(String[] args) {
        BackendServer server = BackendServer.start(0);
        System.setProperty("valmera.baseUrl", server.baseUrl());
        System.out.println(HELP);
        var result = new JUnitCore().run(Console.class);
        for (Failure f : result.getFailures()) System.out.println("device: " + f.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The single "test": the app on the device, driven by the lines of standard input. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Console {
        @Test
        public void run() throws Exception {
            Device device = new Device();
            device.start();
            System.out.print(device.screen());
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+", 2);
                if (w[0].isEmpty()) continue;
                if (w[0].equals("quit")) break;
                try {
                    run(device, w[0], w.length > 1 ? w[1] : "");
                } catch (Exception | LinkageError e) {
                    System.out.println("error: " + (e instanceof IllegalArgumentException ? e.getMessage() : e));
                    if (!(e instanceof IllegalArgumentException)) e.printStackTrace(System.out);
                }
                System.out.print(device.screen());
                System.out.flush();
            }
        }

        private static void run(Device device, String command, String rest) throws Exception {
            String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+", 2);
            if (device.current() == null && !command.matches("screen|wait")) throw new IllegalArgumentException("the app has closed");
            // The case key joins the command with its argument count capped at 2, so "type id some
            // text" gives "type/2" with the text whole in args[1], while "tap Sign in" also gives
            // "tap/2" and taps the whole rest.
            switch (command + "/" + Math.min(args.length, 2)) {
                case "screen/0" -> device.idle();
                case "wait/0" -> device.waitIdle();
                case "back/0" -> device.back();
                case "tap/1", "tap/2" -> device.tap(rest);
                case "type/2" -> device.type(args[0], args[1]);
                case "item/2" -> device.item(args[0], Integer.parseInt(args[1]));
                case "menu/1" -> device.menu(rest);
                case "scroll/1" -> device.scroll(rest);
                case "open/1", "open/2" -> device.open(intent(rest, PackageManager.GET_ACTIVITIES));
                case "broadcast/1", "broadcast/2" -> device.broadcast(intent(rest, PackageManager.GET_RECEIVERS));
                case "js/2" -> {
                    List<String> words = words(rest);
                    device.js(words.get(0), words.get(1), words.subList(2, words.size()).toArray(new String[0]));
                }
                case "shot/1" -> {
                    device.shot(new File(rest));
                    System.out.println("saved " + new File(rest).getAbsolutePath());
                }
                default -> throw new IllegalArgumentException("bad command: " + command + " " + rest + "; " + HELP);
            }
        }

        /** The words of a command; a word with spaces goes in single quotes. */
        private static List<String> words(String rest) {
            List<String> words = new ArrayList<>();
            // Quotes may sit inside a word and are dropped, so name='two words' yields the single
            // word name=two words.
            Matcher m = Pattern.compile("(?:[^\\s']+|'[^']*')+").matcher(rest);
            while (m.find()) words.add(m.group().replace("'", ""));
            return words;
        }

        /**
         * An explicit intent for a component the manifest declares, named in full or by its simple name,
         * with extras "name=text", "name:int=5" (int, long, boolean), "name:a.Model={json}" or
         * "name:a.Model[]=[json, ...]" (put as the Parcelable or Serializable the class is); a value
         * with spaces goes in single quotes.
         */
        private static Intent intent(String rest, int kind) throws Exception {
            List<String> words = words(rest);
            Application app = RuntimeEnvironment.getApplication();
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), kind);
            ComponentInfo[] declared = kind == PackageManager.GET_ACTIVITIES ? info.activities : info.receivers;
            String name = null;
            for (ComponentInfo c : declared == null ? new ComponentInfo[0] : declared) {
                if (c.name.equals(words.get(0)) || c.name.endsWith("." + words.get(0))) name = c.name;
            }
            if (name == null) throw new IllegalArgumentException("The manifest declares no " + words.get(0));
            Intent intent = new Intent().setClassName(app, name);
            Gson gson = new Gson();
            for (String extra : words.subList(1, words.size())) {
                int eq = extra.indexOf('=');
                if (eq < 0) throw new IllegalArgumentException("An extra is name[:type]=value: " + extra);
                String[] key = extra.substring(0, eq).split(":", 2);
                String value = extra.substring(eq + 1), type = key.length > 1 ? key[1] : "string";
                switch (type) {
                    case "string" -> intent.putExtra(key[0], value);
                    case "int" -> intent.putExtra(key[0], Integer.parseInt(value));
                    case "long" -> intent.putExtra(key[0], Long.parseLong(value));
                    case "boolean" -> intent.putExtra(key[0], Boolean.parseBoolean(value));
                    default -> {
                        boolean list = type.endsWith("[]");
                        Class<?> model = Class.forName(list ? type.substring(0, type.length() - 2) : type);
                        Object parsed = gson.fromJson(value, list ? TypeToken.getParameterized(ArrayList.class, model).getType() : model);
                        if (list && Parcelable.class.isAssignableFrom(model)) intent.putParcelableArrayListExtra(key[0], cast(parsed));
                        else if (!list && parsed instanceof Parcelable p) intent.putExtra(key[0], p);
                        else intent.putExtra(key[0], (Serializable) parsed);
                    }
                }
            }
            return intent;
        }

        @SuppressWarnings("unchecked")
        private static <T> T cast(Object o) {
            return (T) o;
        }
    }
}
