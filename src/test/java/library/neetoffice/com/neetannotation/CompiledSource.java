/*
 * Compiles a test source with the system javac into a new temporary directory under target, with
 * the library's annotation classes on the class path and the Recorder processor attached. Recorder
 * renders annotations during compilation and stores the results in the seen map. Error diagnostics
 * are kept in errors. The constructor does all the compiling, so seen and load only read its
 * results; load reads the class files written to that directory.
 */
package library.neetoffice.com.neetannotation;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.util.ElementFilter;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

/**
 * Test helper: compiles one source in this package with javac, and records by element name what an
 * annotation processor sees on it, as "name: @Type(member=value, ...)" with the defaults filled in.
 */
final class CompiledSource {

    /**
     * Prefixed to every source, used to qualify the names load receives, and stripped from
     * rendered text.
     */
    private static final String PACKAGE = "library.neetoffice.com.neetannotation";

    /**
     * Keyed by simple name, so lines come out sorted, and a second element with the same simple
     * name replaces the first.
     */
    private final Map<String, String> seen = new TreeMap<>();
    /**
     * Holds only ERROR diagnostics, so warnings never make valid fail.
     */
    final List<Diagnostic<? extends JavaFileObject>> errors = new ArrayList<>();
    private final Path out;

    CompiledSource(String source) throws Exception {
        out = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "compiled");
        // The class path entry is wherever NActivity's class was loaded from, so the compiled
        // source can use the library annotations.
        String annotations = new File(NActivity.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        JavaFileObject file = new SimpleJavaFileObject(URI.create("string:///Source.java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                // No newline after the package clause keeps diagnostic line numbers equal to the
                // source's own lines.
                return "package " + PACKAGE + "; " + source;
            }
        };
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // A null writer sends extra compiler output to System.err, and the null file manager means
        // the standard one.
        JavaCompiler.CompilationTask task = javac.getTask(null, null, diagnostics,
                Arrays.asList("-classpath", annotations, "-d", out.toString()), null, Arrays.asList(file));
        // Processors must be set before call, which runs the compilation once.
        task.setProcessors(Arrays.asList(new Recorder()));
        task.call();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                errors.add(diagnostic);
            }
        }
    }

    /** Compiles a source that must compile without errors. */
    static CompiledSource valid(String source) throws Exception {
        CompiledSource compiled = new CompiledSource(source);
        // Comparing the list's text with "[]" makes a failure message show the diagnostics
        // themselves.
        assertEquals("[]", compiled.errors.toString());
        return compiled;
    }

    /** What the processor saw, one line for each annotated element, in the order of their names. */
    String seen() {
        StringBuilder lines = new StringBuilder();
        seen.forEach((name, annotations) -> lines.append(name).append(": ").append(annotations).append('\n'));
        return lines.toString();
    }

    /** Loads a compiled class, to read the annotations kept at run time by reflection. */
    Class<?> load(String className) throws Exception {
        // The test's loader is the parent, so annotation types resolve to the same Class objects
        // the test passes to getAnnotation.
        ClassLoader loader = new URLClassLoader(new URL[] {out.toUri().toURL()}, getClass().getClassLoader());
        return loader.loadClass(PACKAGE + "." + className);
    }

    /**
     * "*" makes process receive every annotation type present in each round.
     */
    @SupportedAnnotationTypes("*")
    private final class Recorder extends AbstractProcessor {

        @Override
        public SourceVersion getSupportedSourceVersion() {
            return SourceVersion.latestSupported();
        }

        @Override
        public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment round) {
            for (TypeElement annotation : annotations) {
                for (Element element : round.getElementsAnnotatedWith(annotation)) {
                    // An element with several annotation types is rendered once per type, and each
                    // render covers all its annotations, so the entry comes out the same every
                    // time.
                    seen.put(element.getSimpleName().toString(), render(element));
                }
            }
            // Returning false leaves the annotations unclaimed for any other processor.
            return false;
        }

        private String render(Element element) {
            StringJoiner text = new StringJoiner(" ");
            for (AnnotationMirror mirror : element.getAnnotationMirrors()) {
                // Unset members get their defaults, so @NActivity(3) also yields resName="".
                Map<? extends ExecutableElement, ? extends AnnotationValue> values =
                        processingEnv.getElementUtils().getElementValuesWithDefaults(mirror);
                StringJoiner members = new StringJoiner(", ", "@" + mirror.getAnnotationType() + "(", ")");
                // Members are listed in declaration order; each value's text is in source form,
                // such as (byte)0x01.
                for (ExecutableElement member : ElementFilter.methodsIn(mirror.getAnnotationType().asElement().getEnclosedElements())) {
                    members.add(member.getSimpleName() + "=" + values.get(member));
                }
                text.add(members.toString());
            }
            // Strips the package from type names and nested values alike, so only this library's
            // types lose their qualifier.
            return text.toString().replace(PACKAGE + ".", "");
        }
    }
}
