/*
 * Checks that each library annotation can be written on the elements it targets and carries the
 * expected member values and defaults. Each test compiles a small source through CompiledSource
 * and compares what the processor saw, one line per element sorted by simple name. Some tests also
 * load the compiled class to read the annotations by reflection. The last test checks the reverse:
 * javac rejects annotations on forbidden targets, and some annotations are not visible at run
 * time.
 */
package library.neetoffice.com.neetannotation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.annotation.Annotation;
import java.util.TreeSet;

import javax.tools.Diagnostic;

import org.junit.Test;

public class AnnotationsTest {

    @Test
    public void componentsCarryTheirLayout() throws Exception {
        // Only NActivity(3) and NFragment(resName) set members, and the expected text shows the
        // other member filled with its default, 0 or the empty string; Interactor, NViewModel and
        // NService print empty parentheses, so they have no members.
        CompiledSource compiled = CompiledSource.valid("""
                @NActivity(3) class Home {}
                @NFragment(resName = "list") class Items {}
                @NView class Row {}
                @NService class Sync {}
                @NViewModel class Model {}
                @Interactor class Loader {}
                @NDagger(modules = {String.class, Integer.class}) class Graph {}
                """);
        // Lines come sorted by class name, not in source order, and class literals keep their
        // java.lang qualifier because only this library's package is stripped.
        assertEquals("""
                Graph: @NDagger(modules={java.lang.String.class, java.lang.Integer.class})
                Home: @NActivity(value=3, resName="")
                Items: @NFragment(value=0, resName="list")
                Loader: @Interactor()
                Model: @NViewModel()
                Row: @NView(value=0, resName="")
                Sync: @NService()
                """, compiled.seen());
    }

    @Test
    public void viewBindingCarriesIdsAndNames() throws Exception {
        CompiledSource compiled = CompiledSource.valid("""
                class Binding {
                    @ViewById(1) Object title;
                    @FragmentBy(tag = "map") Object map;
                    @OptionsMenuItem(resName = "search") Object search;
                }
                """);
        // FragmentBy has three members, so giving only tag still shows id=0 and resName="".
        assertEquals("""
                map: @FragmentBy(id=0, resName="", tag="map")
                search: @OptionsMenuItem(value=0, resName="search")
                title: @ViewById(value=1, resName="")
                """, compiled.seen());
    }

    @Test
    public void viewEventHandlersCarryIdsAndNames() throws Exception {
        // Event annotations take arrays: a single id such as @FocusChange(3) is stored as {3}, and
        // an unset id or name list defaults to the empty array {}.
        CompiledSource compiled = CompiledSource.valid("""
                class Handlers {
                    @Click({1, 2}) void click() {}
                    @CheckedChange(resName = "agree") void checked() {}
                    @FocusChange(3) void focus() {}
                    @ItemClick(4) void itemClick() {}
                    @ItemLongClick(5) void itemLongClick() {}
                    @ItemSelect(6) void itemSelect() {}
                    @TouchDown(7) void touchDown() {}
                    @TouchMove(resName = "drag") void touchMove() {}
                    @MenuSelected(9) void menu() {}
                    @TextChange(10) void text(@TextChange.Before String before, @TextChange.After String after) {}
                    @BeforeTextChange(resName = "name") void beforeText() {}
                    @AfterTextChange void afterText() {}
                }
                """);
        // The before and after parameters get their own lines because annotated parameters are
        // elements too; nested types print as TextChange.Before once the package is stripped.
        assertEquals("""
                after: @TextChange.After()
                afterText: @AfterTextChange(value={}, resName={})
                before: @TextChange.Before()
                beforeText: @BeforeTextChange(value={}, resName={"name"})
                checked: @CheckedChange(value={}, resName={"agree"})
                click: @Click(value={1, 2}, resName={})
                focus: @FocusChange(value={3}, resName={})
                itemClick: @ItemClick(value={4}, resName={})
                itemLongClick: @ItemLongClick(value={5}, resName={})
                itemSelect: @ItemSelect(value={6}, resName={})
                menu: @MenuSelected(value={9}, resName={})
                text: @TextChange(value={10}, resName={})
                touchDown: @TouchDown(value={7}, resName={})
                touchMove: @TouchMove(value={}, resName={"drag"})
                """, compiled.seen());

        // Reading these through reflection needs them kept at run time; otherwise getAnnotation
        // returns null and the value() call fails with NullPointerException.
        Class<?> handlers = compiled.load("Handlers");
        assertArrayEquals(new int[] {1, 2}, handlers.getDeclaredMethod("click").getAnnotation(Click.class).value());
        assertArrayEquals(new String[] {"agree"}, handlers.getDeclaredMethod("checked").getAnnotation(CheckedChange.class).resName());
        assertArrayEquals(new int[] {3}, handlers.getDeclaredMethod("focus").getAnnotation(FocusChange.class).value());
        assertArrayEquals(new int[] {4}, handlers.getDeclaredMethod("itemClick").getAnnotation(ItemClick.class).value());
        assertArrayEquals(new int[] {5}, handlers.getDeclaredMethod("itemLongClick").getAnnotation(ItemLongClick.class).value());
        assertArrayEquals(new int[] {6}, handlers.getDeclaredMethod("itemSelect").getAnnotation(ItemSelect.class).value());
        assertArrayEquals(new int[] {7}, handlers.getDeclaredMethod("touchDown").getAnnotation(TouchDown.class).value());
        assertArrayEquals(new String[] {"drag"}, handlers.getDeclaredMethod("touchMove").getAnnotation(TouchMove.class).resName());
        // getDeclaredMethod needs the parameter types to pick text; the result is indexed first by
        // parameter, then by annotation, so [0][0] is the first annotation on before.
        Annotation[][] parameters = handlers.getDeclaredMethod("text", String.class, String.class).getParameterAnnotations();
        assertTrue(parameters[0][0] instanceof TextChange.Before);
        assertTrue(parameters[1][0] instanceof TextChange.After);
    }

    @Test
    public void resourcesCarryIdOrName() throws Exception {
        CompiledSource compiled = CompiledSource.valid("""
                class Resources {
                    @ResAnimation(1) Object fade;
                    @ResBoolean(resName = "tablet") boolean tablet;
                    @ResColor(3) int accent;
                    @ResDimen(resName = "margin") float margin;
                    @ResInt(5) int columns;
                    @ResIntArray(resName = "steps") int[] steps;
                    @ResLayoutAnimation(7) Object slide;
                    @ResString(resName = "title") String title;
                    @ResStringArray(9) String[] days;
                }
                """);
        // Each resource annotation takes either an id or a name, and the one left out defaults to
        // 0 or the empty string, as in margin: value=0, resName="margin".
        assertEquals("""
                accent: @ResColor(value=3, resName="")
                columns: @ResInt(value=5, resName="")
                days: @ResStringArray(value=9, resName="")
                fade: @ResAnimation(value=1, resName="")
                margin: @ResDimen(value=0, resName="margin")
                slide: @ResLayoutAnimation(value=7, resName="")
                steps: @ResIntArray(value=0, resName="steps")
                tablet: @ResBoolean(value=0, resName="tablet")
                title: @ResString(value=0, resName="title")
                """, compiled.seen());
    }

    @Test
    public void extrasAndSavedStateCarryKeysAndDefaults() throws Exception {
        CompiledSource compiled = CompiledSource.valid("""
                class Extras {
                    @Extra @DefaultBoolean(true) boolean flag;
                    @Extra("level") @DefaultByte(1) byte level;
                    @Extra @DefaultChar('x') char mark;
                    @Extra @DefaultDouble(2.5) double ratio;
                    @Extra @DefaultFloat(1.5f) float scale;
                    @Extra @DefaultInt(7) int count;
                    @Extra @DefaultLong(8L) long id;
                    @Extra @DefaultShort(9) short port;
                    @SaveInstance("note") @DefaultString("none") String note;
                }
                """);
        // Defaults print in Java literal form, so byte 1 shows as (byte)0x01, 8L keeps its suffix
        // and 1.5f its f; a bare @Extra gets the key "".
        assertEquals("""
                count: @Extra(value="") @DefaultInt(value=7)
                flag: @Extra(value="") @DefaultBoolean(value=true)
                id: @Extra(value="") @DefaultLong(value=8L)
                level: @Extra(value="level") @DefaultByte(value=(byte)0x01)
                mark: @Extra(value="") @DefaultChar(value='x')
                note: @SaveInstance(value="note") @DefaultString(value="none")
                port: @Extra(value="") @DefaultShort(value=9)
                ratio: @Extra(value="") @DefaultDouble(value=2.5)
                scale: @Extra(value="") @DefaultFloat(value=1.5f)
                """, compiled.seen());
        // A delta of 0f demands an exact match, which holds because 1.5 is exact in binary
        // floating point.
        assertEquals(1.5f, compiled.load("Extras").getDeclaredField("scale").getAnnotation(DefaultFloat.class).value(), 0f);
    }

    @Test
    public void activityResultsAndStartActionsCarryTheirExtras() throws Exception {
        CompiledSource compiled = CompiledSource.valid("""
                class Results {
                    @ActivityResult(5) void picked(@ActivityResult.Extra("uri") String uri) {}
                    @StartAction int start(@StartAction.Extra("job") String job) { return 0; }
                }
                """);
        // Unset members show their defaults: resultCode -1 for ActivityResult, and value "" with
        // returnValue 0 for StartAction.
        assertEquals("""
                job: @StartAction.Extra(value="job")
                picked: @ActivityResult(value=5, resultCode=-1)
                start: @StartAction(value="", returnValue=0)
                uri: @ActivityResult.Extra(value="uri")
                """, compiled.seen());
    }

    @Test
    public void afterInjectionAndThreadsCarryModeAndDelay() throws Exception {
        CompiledSource compiled = CompiledSource.valid("""
                class Work {
                    @AfterAnnotation void ready() {}
                    @ThreadOn void onUi() {}
                    @ThreadOn(value = ThreadOn.Mode.Background, delayMillis = 500) void later() {}
                }
                """);
        // delayMillis is a long, so 500 written as an int literal is stored as 500L; a bare
        // @ThreadOn defaults to UIThread with no delay.
        assertEquals("""
                later: @ThreadOn(value=Background, delayMillis=500L)
                onUi: @ThreadOn(value=UIThread, delayMillis=0L)
                ready: @AfterAnnotation()
                """, compiled.seen());
    }

    @Test
    public void viewModelsAndSubscriptionsCarryTheirKeys() throws Exception {
        CompiledSource compiled = CompiledSource.valid("""
                class Models {
                    @ViewModelOf("main") Object model;
                    @InjectEntity Object entity;
                    @Published String name;
                    @Subscribe(viewmode = Object.class) Object watched;
                    @Subscribes({@Subscribe(viewmode = String.class, key = "a"), @Subscribe(viewmode = Integer.class, key = "b")})
                    void onBoth() {}
                }
                """);
        // The backslash ends a text block line without a line break, so the Subscribes entry is
        // one line holding both nested Subscribe values, each with key defaulting to "" when
        // unset.
        assertEquals("""
                entity: @InjectEntity()
                model: @ViewModelOf(value="main")
                name: @Published()
                onBoth: @Subscribes(value={@Subscribe(viewmode=java.lang.String.class, key="a"), \
                @Subscribe(viewmode=java.lang.Integer.class, key="b")})
                watched: @Subscribe(viewmode=java.lang.Object.class, key="")
                """, compiled.seen());
    }

    @Test
    public void compilerRefusesForbiddenTargetsAndDropsSourceAnnotations() throws Exception {
        // Built with the constructor rather than valid, because compile errors are expected here
        // and valid would fail on them.
        CompiledSource misused = new CompiledSource("""
                class Misused {
                    @ViewById void method() {}
                    @Click Object field;
                    @NActivity Object screen;
                    @DefaultInt(1) void other() {}
                    @StartAction.Extra Object extra;
                }
                """);
        // The TreeSet sorts the error lines and collapses several errors on one line into one
        // entry.
        TreeSet<Long> lines = new TreeSet<>();
        for (Diagnostic<?> error : misused.errors) {
            // Every error must be javac's not-applicable code, so a failure of any other kind does
            // not pass.
            assertEquals("compiler.err.annotation.type.not.applicable", error.getCode());
            lines.add(error.getLineNumber());
        }
        assertEquals("[2, 3, 4, 5, 6]", lines.toString());

        // NActivity and ViewById are not visible by reflection on the loaded class, while Click
        // is, so only some of the library's annotations reach run time.
        Class<?> kept = CompiledSource.valid("@NActivity(1) class Kept { @ViewById(2) Object view; @Click(2) void click() {} }").load("Kept");
        assertNull(kept.getAnnotation(NActivity.class));
        assertNull(kept.getDeclaredField("view").getAnnotation(ViewById.class));
        assertNotNull(kept.getDeclaredMethod("click").getAnnotation(Click.class));
    }
}
