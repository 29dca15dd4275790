// Stands in for the phone the app runs on: the start command's console. It starts stubs/server,
// launches the app under Robolectric through Device and reads commands from standard input.
package device;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.BackendServer;

public final class DeviceMain {
    static final String HELP = "commands: screen | tap <id|text> | type <id> <text> | item <list id> <n> | menu <id>"
            + " | back | wait | shot <file.png> | quit";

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
            switch (command + "/" + Math.min(args.length, 2)) {
                case "screen/0" -> device.idle();
                case "wait/0" -> device.waitIdle();
                case "back/0" -> device.back();
                case "tap/1", "tap/2" -> device.tap(rest);
                case "type/2" -> device.type(args[0], args[1]);
                case "item/2" -> device.item(args[0], Integer.parseInt(args[1]));
                case "menu/1" -> device.menu(rest);
                case "shot/1" -> {
                    device.shot(new File(rest));
                    System.out.println("saved " + new File(rest).getAbsolutePath());
                }
                default -> throw new IllegalArgumentException("bad command: " + command + " " + rest + "; " + HELP);
            }
        }
    }
}
