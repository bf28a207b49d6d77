/*
 * Checks how MathMLUtils labels a MathML string as presentation or content. For every input here
 * the two answers are opposite, tags inside annotation and annotation-xml are ignored, and a math
 * element with two or more children counts as presentation whatever their tags are.
 */
package com.braberex.util.xml;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MathMLUtilsTest
{
	@Test
	public void tellsPresentationFromContent()
	{
		String presentation = "<math><mrow><msup><mi>x</mi><mn>2</mn></msup></mrow></math>";
		assertTrue(MathMLUtils.isPresentationMathML(presentation));
		assertFalse(MathMLUtils.isContentMathML(presentation));

		String content = "<math><apply><plus/><ci>x</ci><cn>1</cn></apply></math>";
		assertTrue(MathMLUtils.isContentMathML(content));
		assertFalse(MathMLUtils.isPresentationMathML(content));

		// tags inside annotations do not count
		String annotated = "<math><semantics><apply><sin/><ci>x</ci></apply>"
			+ "<annotation-xml encoding=\"MathML-Presentation\"><mi>sin</mi><mi>x</mi></annotation-xml>"
			+ "<annotation encoding=\"TeX\">\\sin x</annotation></semantics></math>";
		// The apply outside the annotations makes this content, even though the annotation-xml
		// holds presentation tags.
		assertTrue(MathMLUtils.isContentMathML(annotated));
		assertFalse(MathMLUtils.isPresentationMathML(annotated));
	}

	@Test
	public void mathWithSeveralChildrenIsPresentation()
	{
		// two or more children of math decide without looking at the tags
		String rows = "<math><ci>x</ci><cn>1</cn></math>";
		assertTrue(MathMLUtils.isPresentationMathML(rows));
		assertFalse(MathMLUtils.isContentMathML(rows));
	}
}
