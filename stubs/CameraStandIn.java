import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the toy's Wi-Fi camera, a device that can't be had here. It serves on this machine:
 * - port 7060: an MJPEG stream (multipart/x-mixed-replace) of the JPEG files named on the command
 *   line, in a loop, 5 frames a second;
 * - port 80: /cgi/action.cgi, where cmd=p answers the pid inside tags and any other cmd (with
 *   &pid=) is printed and answered.
 * Start: java stubs/CameraStandIn.java frame1.jpg [frame2.jpg ...]   (port 80 needs root)
 */
public class CameraStandIn {
	static final String BOUNDARY = "frame";

	interface Handler {
		void serve(Socket client) throws Exception;
	}

	static void listen(int port, Handler handler) throws Exception {
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("listening on " + port);
		new Thread(() -> {
			while (true) {
				try {
					Socket client = server.accept();
					new Thread(() -> {
						try (Socket c = client) {
							handler.serve(c);
						} catch (Exception e) {
							// the viewer went away
						}
					}).start();
				} catch (Exception e) {
					return;
				}
			}
		}).start();
	}

	public static void main(String[] args) throws Exception {
		List<byte[]> frames = new ArrayList<>();
		for (String name : args)
			frames.add(Files.readAllBytes(Paths.get(name)));
		long pid = ProcessHandle.current().pid();

		listen(7060, client -> {
			new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
			OutputStream out = client.getOutputStream();
			out.write(("HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=" + BOUNDARY
					+ "\r\n\r\n--" + BOUNDARY + "\r\n").getBytes());
			for (int i = 0;; i = (i + 1) % frames.size()) {
				byte[] jpeg = frames.get(i);
				out.write(("Content-Type: image/jpeg\r\nContent-Length: " + jpeg.length + "\r\n\r\n").getBytes());
				out.write(jpeg);
				out.write(("\r\n--" + BOUNDARY + "\r\n").getBytes());
				out.flush();
				Thread.sleep(200);
			}
		});

		listen(80, client -> {
			String request = new BufferedReader(new InputStreamReader(client.getInputStream())).readLine();
			String query = request.split(" ")[1];
			query = query.substring(query.indexOf('?') + 1);
			System.out.println("command " + query);
			String body = query.equals("cmd=p") ? "<pid>" + pid + "</pid>" : "<ok>" + query + "</ok>";
			client.getOutputStream().write(("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: "
					+ body.length() + "\r\n\r\n" + body).getBytes());
		});
	}
}
