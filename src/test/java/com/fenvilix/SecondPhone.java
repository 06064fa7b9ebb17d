package com.fenvilix;

import java.lang.management.ManagementFactory;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.runner.JUnitCore;

/** The other phone of a two-phone job: its own Robolectric run of a class, in a second JVM with this run's class path and set-up. */
public final class SecondPhone
{
	private SecondPhone()
	{
	}

	/** The process to start, its output and errors in one stream; properties as name=value. */
	public static ProcessBuilder of(Class<?> run, String... properties)
	{
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
		command.add("-Dmaven.repo.local=" + System.getProperty("maven.repo.local"));
		for (String property : properties)
			command.add("-D" + property);
		command.addAll(Arrays.asList("-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
				JUnitCore.class.getName(), run.getName()));
		return new ProcessBuilder(command).redirectErrorStream(true);
	}
}
