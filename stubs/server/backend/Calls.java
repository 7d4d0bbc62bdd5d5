// Part of the stand-in for the app's HTTP backend (see BackendServer): the paths of the main screen, finding a translator and the chat.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The photos and voice records sent in a chat, kept as media and served under /media/; and the seeded users'
 * photos (seed key "photos": ve_sys_id to an RGB colour, drawn as a plain square). Orders, chat
 * messages and calls go over the command server, which this backend does not hold.
 */
final class Calls {

	private Calls() {
	}

	/** Needs the server's address, so BackendServer calls it once its server exists. */
	static void routes(BackendServer s) {
		seedPhotos(s);
		s.routes.put("/user/upmeetimg", r -> upload(s, r, "photo", ".jpg"));
		s.routes.put("/user/upmeetvoice", r -> upload(s, r, "voice", ".mp3"));
	}

	/**
	 * Keeps the file sent under field for the signed-in user's chat order call_order_id and answers
	 * with its address; a photo is its own small and large version.
	 */
	static Map<String, Object> upload(BackendServer s, BackendServer.Req r, String field, String ext) throws BackendServer.Fail {
		s.user(r);
		String order = r.need("call_order_id");
		BackendServer.Part f = r.files.get(field);
		if (f == null || f.data().length == 0) throw new BackendServer.Fail(BackendServer.BAD_INPUT, "Missing " + field);
		String name = "chat" + order + "-" + (s.media.size() + 1) + ext;
		s.media.put(name, f.data());
		String url = s.url() + "/media/" + name;
		System.out.println("[backend] " + field + " of order " + order + " kept as " + url);
		return ext.equals(".jpg") ? BackendServer.map("small_photo", url, "large_photo", url, "url", url) : BackendServer.map("url", url);
	}

	static void seedPhotos(BackendServer s) {
		Object photos = s.seed.get("photos");
		if (photos == null) return;
		((Map<?, ?>) photos).forEach((id, rgb) -> {
			Map<String, Object> u = s.find("ve_sys_id", (String) id);
			if (u == null) return;
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(Integer.parseInt((String) rgb, 16)));
			g.fillRect(0, 0, 64, 64);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			try {
				ImageIO.write(image, "png", png);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			String name = "u" + id + ".png";
			s.media.put(name, png.toByteArray());
			u.put("small_photo", s.url() + "/media/" + name);
			u.put("large_photo", s.url() + "/media/" + name);
		});
	}
}
