/*
 * Stand-in for the remote image service that the engine calls (a server that can't be had here).
 * JDK only, on localhost: java stubs/imageservice/ImageService.java [port], port 8990 by default.
 * Services, each POSTed as a form: "render" (mml, fontSize, color, backgroundColor, dpi) answers a
 * PNG of the formula's text with its baseline in a "baseline" tEXt chunk; "mathml2latex" (mml),
 * "latex2mathml" (latex) and "mathml2accessible" (mml) answer text. Only mfrac, msup, msub, msqrt
 * and the token and row elements are converted.
 */
package imageservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every request goes to one handler that decodes the URL-encoded body into a map and picks the
 * service from the path after the leading slash. An unknown path gives 404, and any exception
 * while handling gives 400 with the exception text as the body. The MathML services parse the
 * markup into a DOM and walk it recursively: map applies one of linear, latex or accessible to
 * each child element, and the node's name decides how the results are joined. LatexParser instead
 * walks the LaTeX string with one shared position, i, that row and item both advance.
 */
public class ImageService
{
	public static void main(String[] args) throws IOException
	{
		System.setProperty("java.awt.headless", "true");
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8990);
		System.out.println("Image service stand-in at http://localhost:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Starts the service on the loopback address; port 0 takes a free port.
	 */
	public static HttpServer start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ImageService::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange ex) throws IOException
	{
		int status = 200;
		String type = "text/plain; charset=UTF-8";
		byte[] body;
		try
		{
			Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String service = ex.getRequestURI().getPath().substring(1);
			if (service.equals("render"))
			{
				body = render(p);
				type = "image/png";
			}
			else if (service.equals("mathml2latex"))
			{
				body = latex(parse(p.get("mml"))).getBytes(StandardCharsets.UTF_8);
			}
			else if (service.equals("latex2mathml"))
			{
				body = ("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">" + new LatexParser(p.get("latex")).row('\0') + "</math>").getBytes(StandardCharsets.UTF_8);
			}
			else if (service.equals("mathml2accessible"))
			{
				body = accessible(parse(p.get("mml"))).trim().replaceAll(" +", " ").getBytes(StandardCharsets.UTF_8);
			}
			else
			{
				status = 404;
				body = ("Error: unknown service " + service).getBytes(StandardCharsets.UTF_8);
			}
		}
		catch (Exception e)
		{
			status = 400;
			body = ("Error: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(String body)
	{
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static Element parse(String mml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(mml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
	}

	/**
	 * Draws the formula's linear text at fontSize (pixels at 96 dpi) scaled by dpi.
	 */
	private static byte[] render(Map<String, String> p) throws Exception
	{
		String text = linear(parse(p.get("mml")));
		double scale = Double.parseDouble(p.getOrDefault("dpi", "96")) / 96;
		int size = (int) Math.round(Integer.parseInt(p.getOrDefault("fontSize", "16px").replace("px", "").trim()) * scale);
		Font font = new Font(Font.SERIF, Font.PLAIN, size);
		FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		int baseline = fm.getAscent();
		BufferedImage image = new BufferedImage(Math.max(1, fm.stringWidth(text)), fm.getAscent() + fm.getDescent(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.decode(p.getOrDefault("backgroundColor", "#ffffff")));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.decode(p.getOrDefault("color", "#000000")));
		g.setFont(font);
		g.drawString(text, 0, baseline);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return withText(out.toByteArray(), "baseline", "" + baseline);
	}

	/**
	 * Inserts a tEXt chunk before the PNG's closing IEND chunk.
	 */
	private static byte[] withText(byte[] png, String key, String value)
	{
		byte[] data = (key + "\0" + value).getBytes(StandardCharsets.ISO_8859_1);
		ByteBuffer chunk = ByteBuffer.allocate(12 + data.length);
		chunk.putInt(data.length).put("tEXt".getBytes(StandardCharsets.ISO_8859_1)).put(data);
		CRC32 crc = new CRC32();
		crc.update(chunk.array(), 4, 4 + data.length);
		chunk.putInt((int) crc.getValue());
		ByteBuffer result = ByteBuffer.allocate(png.length + chunk.capacity());
		result.put(png, 0, png.length - 12).put(chunk.array()).put(png, png.length - 12, 12);
		return result.array();
	}

	private static String linear(Node n)
	{
		String[] a = map(n, ImageService::linear);
		switch (n.getNodeName())
		{
			case "mfrac": return a[0] + "/" + a[1];
			case "msup": return a[0] + "^" + a[1];
			case "msub": return a[0] + "_" + a[1];
			case "msqrt": return "\u221a(" + String.join("", a) + ")";
			default: return a.length > 0 ? String.join("", a) : n.getTextContent().trim();
		}
	}

	private static String latex(Node n)
	{
		String[] a = map(n, ImageService::latex);
		switch (n.getNodeName())
		{
			case "mfrac": return "\\frac{" + a[0] + "}{" + a[1] + "}";
			case "msup": return "{" + a[0] + "}^{" + a[1] + "}";
			case "msub": return "{" + a[0] + "}_{" + a[1] + "}";
			case "msqrt": return "\\sqrt{" + String.join("", a) + "}";
			default: return a.length > 0 ? String.join("", a) : n.getTextContent().trim();
		}
	}

	private static String accessible(Node n)
	{
		String[] a = map(n, ImageService::accessible);
		switch (n.getNodeName())
		{
			case "mfrac": return a[0] + " over " + a[1];
			case "msup": return a[0] + " to the power of " + a[1];
			case "msub": return a[0] + " sub " + a[1];
			case "msqrt": return "square root of " + String.join(" ", a);
			case "mo":
				String op = n.getTextContent().trim();
				return " " + (op.equals("+") ? "plus" : op.equals("-") ? "minus" : op.equals("=") ? "equals" : op) + " ";
			default: return a.length > 0 ? String.join(" ", a) : n.getTextContent().trim();
		}
	}

	/**
	 * f applied to each child element of n.
	 */
	private static String[] map(Node n, Function<Node, String> f)
	{
		List<String> a = new ArrayList<>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
		{
			if (c.getNodeType() == Node.ELEMENT_NODE) a.add(f.apply(c));
		}
		return a.toArray(new String[0]);
	}

	/**
	 * Reads \frac{a}{b}, \sqrt{a}, x^y, x_y, {groups}, letters, digit runs and other characters.
	 */
	private static class LatexParser
	{
		private final String s;
		private int i;

		LatexParser(String s)
		{
			this.s = s;
		}

		String row(char end)
		{
			StringBuilder sb = new StringBuilder();
			String last = null;
			while (i < s.length() && s.charAt(i) != end)
			{
				char c = s.charAt(i);
				if (c == ' ')
				{
					i++;
					continue;
				}
				if ((c == '^' || c == '_') && last != null)
				{
					i++;
					sb.setLength(sb.length() - last.length());
					last = "<" + (c == '^' ? "msup" : "msub") + ">" + last + item() + "</" + (c == '^' ? "msup" : "msub") + ">";
				}
				else
				{
					last = item();
				}
				sb.append(last);
			}
			return sb.toString();
		}

		String item()
		{
			char c = s.charAt(i);
			if (c == '{')
			{
				i++;
				String r = row('}');
				i++;
				return "<mrow>" + r + "</mrow>";
			}
			if (s.startsWith("\\frac", i))
			{
				i += 5;
				return "<mfrac>" + item() + item() + "</mfrac>";
			}
			if (s.startsWith("\\sqrt", i))
			{
				i += 5;
				return "<msqrt>" + item() + "</msqrt>";
			}
			int start = i++;
			if (Character.isDigit(c))
			{
				while (i < s.length() && Character.isDigit(s.charAt(i))) i++;
				return "<mn>" + s.substring(start, i) + "</mn>";
			}
			String t = s.substring(start, i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			return Character.isLetter(c) ? "<mi>" + t + "</mi>" : "<mo>" + t + "</mo>";
		}
	}
}
