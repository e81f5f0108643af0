/*
 * Starts the plugin through Host and checks that the singleton, the bundle context and the
 * platform service can be reached. It then captures standard output to verify the log lines
 * written before and after stop.
 */
package com.velrator.smc.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrator.smc.service.platform.IPlatformService;
import com.velrator.smc.stubs.PlatformServiceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PluginTest {

	@Test
	void startKeepsContextServesLogsAndStopClears() throws Exception {
		ReportPlugin plugin = Host.start();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		try {
			assertSame(plugin, ReportPlugin.getDefault());
			assertSame(Host.CONTEXT, plugin.getContext());
			assertTrue(plugin.getService(IPlatformService.class) instanceof PlatformServiceStandIn);

			// Without a running platform the Eclipse log writes to standard output.
			System.setOut(new PrintStream(log, true));
			ReportPlugin.log("written");
			ReportPlugin.logException(new IllegalStateException("failed"));
			// An exception with no message is logged by its fully qualified class name, as the
			// expected third line shows.
			ReportPlugin.logException(new NullPointerException());
			plugin.stop(Host.CONTEXT);
			assertNull(ReportPlugin.getDefault());
			// Logging after stop must write nothing, since the expected output ends after three
			// lines.
			ReportPlugin.logException(new IllegalStateException("after stop"));
			System.setOut(out);
			assertEquals(String.join(System.lineSeparator(), "Status INFO: " + ReportPlugin.PLUGIN_ID + " code=0 written",
					"Status ERROR: " + ReportPlugin.PLUGIN_ID + " code=0 failed",
					"Status ERROR: " + ReportPlugin.PLUGIN_ID + " code=0 java.lang.NullPointerException", ""), log.toString());
		} finally {
			System.setOut(out);
			// Restarting leaves a running plugin for the tests that follow.
			Host.start();
		}
	}
}
