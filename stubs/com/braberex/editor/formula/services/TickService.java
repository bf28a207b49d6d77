/*
 * Stand-in for the hosting formula editor's tick service. The editor is not part of this project;
 * ServiceProvider.callService("tick", ...) loads this class by name, so tests need a class under
 * this name. Only the members ServiceProvider calls are here.
 */
package com.braberex.editor.formula.services;

import java.util.concurrent.atomic.AtomicInteger;

public class TickService
{
	private static final AtomicInteger ticks = new AtomicInteger();

	public TickService()
	{
	}

	/**
	 * Answers an HTML fragment holding how many ticks have been asked for so far.
	 */
	public String tick()
	{
		return "<p class=\"tick\">" + ticks.incrementAndGet() + "</p>";
	}
}
