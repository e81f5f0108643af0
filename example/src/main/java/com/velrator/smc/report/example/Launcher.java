package com.velrator.smc.report.example;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the example in an Eclipse workbench: installs the bundles of a folder (the platform's,
 * the plug-in, the stubs and this example) into Equinox and runs the example's application. Batik
 * is merged into the bundle that the e4 CSS engine requires, and commons-jxpath's unused imports
 * are made optional. Arguments: the bundles folder, then the folder of the run.
 */
public final class Launcher {

	/**
	 * File-name prefixes of the jars folded into one org.apache.batik.css bundle instead of being
	 * installed one by one.
	 */
	private static final Set<String> BATIK = Set.of("batik-", "xmlgraphics-commons-", "xml-apis-ext-"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Import-Package names of commons-jxpath that get resolution:=optional, so the bundle resolves
	 * without them installed.
	 */
	private static final Set<String> JXPATH_OPTIONAL = Set.of("javax.servlet", "javax.servlet.http", "javax.servlet.jsp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"org.apache.commons.beanutils", "org.jdom", "org.jdom.input"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private Launcher() {
	}

	public static void main(String[] args) throws Exception {
		// Both arguments are required; the run folder is created when absent.
		Path bundles = Paths.get(args[0]).toAbsolutePath();
		Path run = Paths.get(args[1]).toAbsolutePath();
		Files.createDirectories(run);
		List<Path> batik = new ArrayList<>();
		List<String> installs = new ArrayList<>();
		List<Path> jars;
		try (Stream<Path> files = Files.list(bundles)) {
			// Sorted so the install order, and which jar's entry wins when Batik is merged, is the
			// same on every run.
			jars = files.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList()); //$NON-NLS-1$
		}
		for (Path jar : jars) {
			String name = jar.getFileName().toString();
			if (BATIK.stream().anyMatch(name::startsWith)) {
				batik.add(jar);
				continue;
			}
			Manifest manifest;
			try (JarFile file = new JarFile(jar.toFile())) {
				manifest = file.getManifest();
			}
			// A jar with no manifest or no Bundle-SymbolicName is no bundle and is skipped.
			String symbolicName = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName"); //$NON-NLS-1$
			// org.eclipse.osgi is the framework itself, on the class path
			if (symbolicName == null || symbolicName.startsWith("org.eclipse.osgi;") || symbolicName.equals("org.eclipse.osgi")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			if (name.startsWith("commons-jxpath-")) { //$NON-NLS-1$
				// The patched copy in the run folder is installed; the jar in the bundles folder
				// is left as it is.
				jar = patchJxpath(jar, manifest, run.resolve(name));
			}
			// Felix SCR starts at level 2, before the default level 4, so its services exist
			// before the bundles started later; the stubs start at the default level and the rest
			// are only installed.
			String start = symbolicName.startsWith("org.apache.felix.scr") ? "@2:start" //$NON-NLS-1$ //$NON-NLS-2$
					: symbolicName.startsWith("com.velrator.smc.stubs") ? "@start" : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			installs.add("reference:file:" + jar + start); //$NON-NLS-1$
		}
		// The merged Batik bundle goes last, after every other bundle.
		installs.add("reference:file:" + mergeBatik(batik, run.resolve("org.apache.batik.css.jar"))); //$NON-NLS-1$ //$NON-NLS-2$

		Map<String, String> properties = new HashMap<>();
		properties.put("osgi.bundles", String.join(",", installs)); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.bundles.defaultStartLevel", "4"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.configuration.area", run.resolve("configuration").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.instance.area", run.resolve("workspace").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.user.area", run.resolve("user").toUri().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("osgi.install.area", run.toUri().toString()); //$NON-NLS-1$
		// Cached framework state is discarded at each start, so a changed bundles folder is picked
		// up.
		properties.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.application", "com.velrator.smc.report.example.application"); //$NON-NLS-1$ //$NON-NLS-2$
		properties.put("eclipse.consoleLog", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// javafx-base is no bundle: the framework hands javafx.util on from the class path
		properties.put("org.osgi.framework.system.packages.extra", "javafx.util"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseStarter.setInitialProperties(properties);
		// Blocks while the application runs; System.exit then ends the VM even if threads the
		// platform started are still alive.
		EclipseStarter.run(new String[0], null);
		System.exit(0);
	}

	private static Path patchJxpath(Path jar, Manifest manifest, Path target) throws IOException {
		Attributes main = manifest.getMainAttributes();
		List<String> imports = new ArrayList<>();
		// Splits on commas outside double quotes, so a clause with a version range such as
		// version="[1.0,2.0)" stays whole.
		for (String clause : main.getValue("Import-Package").split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) { //$NON-NLS-1$ //$NON-NLS-2$
			// The package name is the text before the first semicolon; the clause keeps its
			// attributes and gets the directive appended.
			imports.add(JXPATH_OPTIONAL.contains(clause.split(";")[0].trim()) ? clause + ";resolution:=optional" : clause); //$NON-NLS-1$ //$NON-NLS-2$
		}
		main.putValue("Import-Package", String.join(",", imports)); //$NON-NLS-1$ //$NON-NLS-2$
		// The JarOutputStream constructor writes the edited manifest, which is why copyEntries
		// leaves the old one out.
		try (JarFile file = new JarFile(jar.toFile()); JarOutputStream out = new JarOutputStream(Files.newOutputStream(target), manifest)) {
			copyEntries(file, out, new HashSet<>());
		}
		return target;
	}

	private static Path mergeBatik(List<Path> jars, Path target) throws IOException {
		Set<String> packages = new TreeSet<>();
		for (Path jar : jars) {
			try (JarFile file = new JarFile(jar.toFile())) {
				// Package names come from class entries: org/a/B.class gives org.a; the default
				// package and META-INF are left out.
				file.stream().map(JarEntry::getName).filter(n -> n.endsWith(".class") && n.contains("/") && !n.startsWith("META-INF/")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						.forEach(n -> packages.add(n.substring(0, n.lastIndexOf('/')).replace('/', '.')));
			}
		}
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		main.putValue("Bundle-ManifestVersion", "2"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-SymbolicName", "org.apache.batik.css"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Bundle-Version", "1.17.0"); //$NON-NLS-1$ //$NON-NLS-2$
		main.putValue("Export-Package", packages.stream() //$NON-NLS-1$
				.map(p -> p.startsWith("org.w3c.css.sac") ? p + ";version=\"1.3.0\"" : p).collect(Collectors.joining(","))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The merged classes may load any package at run time, as their own imports are not
		// declared.
		main.putValue("DynamicImport-Package", "*"); //$NON-NLS-1$ //$NON-NLS-2$
		// Shared by all jars: an entry name already written is skipped, so with sorted input the
		// first jar's copy wins.
		Set<String> names = new HashSet<>();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(target), manifest)) {
			for (Path jar : jars) {
				try (JarFile file = new JarFile(jar.toFile())) {
					copyEntries(file, out, names);
				}
			}
		}
		return target;
	}

	/** Copies every entry but the manifest whose name is not yet in names. */
	private static void copyEntries(JarFile file, JarOutputStream out, Set<String> names) throws IOException {
		for (JarEntry entry : file.stream().collect(Collectors.toList())) {
			String name = entry.getName();
			// Directories are skipped, and the manifest is matched ignoring case.
			if (entry.isDirectory() || name.equalsIgnoreCase(JarFile.MANIFEST_NAME) || !names.add(name)) {
				continue;
			}
			out.putNextEntry(new JarEntry(name));
			try (InputStream in = file.getInputStream(entry)) {
				in.transferTo(out);
			}
			out.closeEntry();
		}
	}
}
