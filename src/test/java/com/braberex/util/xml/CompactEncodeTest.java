package com.braberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.braberex.util.test.XmlComparer;

public class CompactEncodeTest
{
	@Test
	public void mainPassesAllItsCases()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try
		{
			// main throws an Error on the first case that fails to encode or to decode back
			CompactEncode.main(new String[0]);
		}
		finally
		{
			System.setOut(out);
		}
		String[] lines = buf.toString().trim().split("\\R");
		// one line per case, then the ratio of encoded to original length
		assertEquals(25, lines.length);
		double ratio = Double.parseDouble(lines[lines.length - 1]);
		assertTrue(ratio > 0 && ratio < 1, "compression ratio " + ratio);
	}

	@Test
	public void codesOfOtherTagsRoundTrip()
	{
		String mml = "<math><msub><mi>a</mi><mn>1</mn></msub>"
			+ "<munderover><mo>&#8721;</mo><mrow><mi>i</mi><mo>=</mo><mn>0</mn></mrow><mi>n</mi></munderover>"
			+ "<mroot><mi>x</mi><mn>3</mn></mroot><msubsup><mi>y</mi><mn>2</mn><mn>4</mn></msubsup>"
			+ "<munder><mi>z</mi><mo>_</mo></munder><mover><mi>z</mi><mo>^</mo></mover>"
			+ "<menclose><mi>q</mi><mn>7</mn></menclose><mspace/><mphantom><mrow><mi>w</mi></mrow></mphantom>"
			+ "<maction><mi>u</mi><mi>v</mi></maction><mo>}</mo><mo>\\</mo>"
			+ "<mi>&#1632;</mi><mn>&#1633;&#1634;</mn></math>";
		String enc = new CompactEncode().encode(mml);
		assertEquals("\\Ba1\\X\u2211{i=0}n\\Rx3\\Qy2\\N{4}\\Uz_\\Vz^\\K{q7}\\A{}\\H{\\W{w}}\\G{uv}\\O}\\O\\"
			+ "\\I\u0660\\N{\u0661\u0662}", enc);
		XmlComparer xc = new XmlComparer();
		assertTrue(xc.compare(WXmlUtils.parseXML(mml), WXmlUtils.parseXML(new CompactDecode().compactDecode(enc).toString())));
	}

	@Test
	public void malformedInputThrows()
	{
		CompactDecode cd = new CompactDecode();
		// unknown code, missing arguments (at the end, before a closing brace), a list without its
		// brace, unclosed text, a stray brace
		String[] bad = { "\\Zx", "\\Fx", "\\S{\\Fx}", "\\Sx", "\\I{x", "x}" };
		for (String s : bad)
		{
			assertThrows(Error.class, () -> cd.compactDecode(s), s);
		}
	}
}
