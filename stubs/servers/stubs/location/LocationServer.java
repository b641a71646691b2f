// Stand-in for the indoor location server: DataPackage Locate / BuildInfor over TCP, from stubs/data/location/aps.json.
package stubs.location;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationServer {
	static final int BUILD_INFOR = 131073, LOCATE = 131076;

	static class Ap { String building, bssid, floor; int x, y; }

	static class Aps { List<Ap> aps; }

	private final ServerSocket socket;
	private final List<Ap> aps = new Gson().fromJson(new InputStreamReader(
			LocationServer.class.getResourceAsStream("/location/aps.json")), Aps.class).aps;

	private LocationServer(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static LocationServer start(int port) throws IOException {
		LocationServer s = new LocationServer(port);
		Thread t = new Thread(s::serve, "location-server");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	public static void main(String[] args) throws IOException {
		LocationServer s = new LocationServer(args.length > 0 ? Integer.parseInt(args[0]) : 1234);
		System.out.println("location server on 127.0.0.1:" + s.port());
		s.serve();
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket c = socket.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				int type = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				DataInputStream b = new DataInputStream(new ByteArrayInputStream(body));
				List<byte[]> items = new ArrayList<>();
				while (b.available() >= 4) {
					byte[] item = new byte[b.readInt()];
					b.readFully(item);
					items.add(item);
				}
				c.getOutputStream().write(answer(type, items));
			} catch (IOException e) {
				if (!socket.isClosed()) System.out.println("location server: " + e);
			}
		}
	}

	private byte[] answer(int type, List<byte[]> items) throws IOException {
		boolean locate = type == LOCATE;
		String building = locate ? new String(items.get(0), "GBK") : null;
		Map<String, Integer> heard = new HashMap<>();
		for (int i = locate ? 5 : 4; i + 1 < items.size(); i += 3)
			heard.put(new String(items.get(i), "GBK").toLowerCase(), toInt(items.get(i + 1)));
		List<Ap> known = new ArrayList<>();
		Ap best = null;
		for (Ap ap : aps) {
			Integer level = heard.get(ap.bssid.toLowerCase());
			if (level == null || locate && !ap.building.equals(building)) continue;
			known.add(ap);
			if (best == null || level > heard.get(best.bssid.toLowerCase())) best = ap;
		}
		String floor = "";
		int x = -100, y = -100;
		if (best != null) {
			double sw = 0, sx = 0, sy = 0;
			for (Ap ap : known) {
				if (!ap.floor.equals(best.floor)) continue;
				double w = Math.pow(10, heard.get(ap.bssid.toLowerCase()) / 20.0);
				sw += w;
				sx += w * ap.x;
				sy += w * ap.y;
			}
			floor = best.floor;
			x = (int) Math.round(sx / sw);
			y = (int) Math.round(sy / sw);
		}
		System.out.println("location server: " + (locate ? "Locate " + building + " -> " + floor + " " + x + "," + y
				: "BuildInfor -> " + (best == null ? "unknown" : best.building)) + " (" + known.size() + "/" + heard.size() + " APs known)");
		return locate ? pack(LOCATE, floor.getBytes("GBK"), bytes(x), bytes(y))
				: pack(BUILD_INFOR, bytes(best == null ? 0 : 1), (best == null ? "" : best.building).getBytes("GBK"));
	}

	private static int toInt(byte[] b) {
		return ByteBuffer.wrap(b).getInt();
	}

	private static byte[] bytes(int v) {
		return ByteBuffer.allocate(4).putInt(v).array();
	}

	private static byte[] pack(int type, byte[]... items) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(body);
		for (byte[] item : items) {
			d.writeInt(item.length);
			d.write(item);
		}
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(all);
		o.writeInt(type);
		o.writeInt(body.size());
		body.writeTo(all);
		return all.toByteArray();
	}
}
