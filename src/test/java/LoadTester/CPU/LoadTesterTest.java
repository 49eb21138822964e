/*
 * Swing tests for two windows: a calibrator (`Initializer`) and a load window (`CPULoadTester`).
 * Each test builds a frame into `frame` and finds widgets by type and depth-first index. It clicks
 * buttons on the event thread and polls with `await` for background work to finish, and it reads
 * private fields by reflection. Both the calibration test and the load-window test use `init.txt`
 * in the working directory.
 */
package LoadTester.CPU;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class LoadTesterTest{
	private JFrame frame;

	@After
	public void close(){
		// Drops the capturing handler so it cannot outlive the test that set it.
		Thread.setDefaultUncaughtExceptionHandler(null);
		if(frame != null) frame.dispose();
	}

	static <T extends Component> List<T> find(Container c,Class<T> type){
		List<T> found = new ArrayList<>();
		for(Component k : c.getComponents()){
			if(type.isInstance(k)) found.add(type.cast(k));
			// Recursion is depth-first in child order, so the indices given to `get` follow that
			// order.
			if(k instanceof Container) found.addAll(find((Container)k,type));
		}
		return found;
	}

	<T extends Component> T get(Class<T> type,int i){
		return find(frame.getContentPane(),type).get(i);
	}

	JButton button(String text){
		for(JButton b : find(frame.getContentPane(),JButton.class))
			if(b.getText().equals(text)) return b;
		// The assertion message is the label that no button matched.
		throw new AssertionError(text);
	}

	void click(String text) throws Exception{
		// `invokeAndWait` returns only after the click's listeners have run on the event thread.
		SwingUtilities.invokeAndWait(() -> button(text).doClick());
	}

	static void await(BooleanSupplier done) throws InterruptedException{
		// Polls every 20 ms and fails with "timed out" after 60 seconds.
		for(long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20))
			assertTrue("timed out",System.currentTimeMillis() < end);
	}

	static Object field(Object o,String name) throws Exception{
		// `getDeclaredField` looks only at the runtime class itself, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	void calibrator(String load1,String load2){
		frame = new Initializer("test");
		get(JTextField.class,0).setText(load1);
		get(JTextField.class,1).setText(load2);
	}

	List<String> times(){
		JTable t = get(JTable.class,0);
		List<String> times = new ArrayList<>();
		// Reads column 1 of the first ten rows, so the table needs at least ten rows.
		for(int i=0;i<10;i++) times.add((String)t.getValueAt(i,1));
		return times;
	}

	int filledRows(){
		int n = 0;
		for(String s : times()) if(!s.isEmpty()) n++;
		return n;
	}

	boolean done(){
		// Finished means `設定` is enabled while `中止` is disabled.
		return button("設定").isEnabled() && !button("中止").isEnabled();
	}

	@Test
	public void startRunsTenTimedRunsOnlyForNumericLoads() throws Exception{
		AtomicReference<Throwable> thrown = new AtomicReference<>();
		// The `NumberFormatException` from the non-numeric load is expected on another thread, so
		// the test captures it through the default handler.
		Thread.setDefaultUncaughtExceptionHandler((t,e) -> thrown.set(e));
		calibrator("x","1000");
		click("開始");
		await(() -> thrown.get() != null);
		assertTrue(thrown.get() instanceof NumberFormatException);
		assertTrue(button("開始").isEnabled());
		assertFalse(button("中止").isEnabled() || button("設定").isEnabled());
		assertEquals(0,filledRows());

		get(JTextField.class,0).setText("10");
		click("開始");
		await(this::done);
		// `parseInt` fails on an empty cell, so this checks that all ten times were filled.
		for(String s : times()) Integer.parseInt(s);
		assertFalse(button("開始").isEnabled());
	}

	@Test
	public void stopEndsRunsEarlyAndClearEmptiesTimes() throws Exception{
		calibrator("10","1000");
		click("開始");
		await(() -> filledRows() > 0);
		click("中止");
		await(() -> button("開始").isEnabled() && !button("中止").isEnabled());
		assertTrue(filledRows() < 10);
		assertFalse(button("設定").isEnabled());

		click("開始");
		await(this::done);
		click("クリア");
		assertEquals(0,filledRows());
		assertTrue(button("開始").isEnabled());
		assertFalse(button("設定").isEnabled());
	}

	@Test
	public void setWritesLoad1AndCallsPerSecond() throws Exception{
		calibrator("10","300000");
		click("開始");
		await(this::done);
		long sum = 0;
		for(String s : times()) sum += Long.parseLong(s);
		click("設定");
		// The expected second line is 300000 × 10000 / sum; for example, a sum of 6000 gives
		// 500000.
		assertEquals(Arrays.asList("10",String.valueOf(300000L * 10000 / sum)),
				Files.readAllLines(new File("init.txt").toPath()));
	}

	@Test
	public void loadWindowSetsLoadThreadAndHookStopsIt() throws Exception{
		// These two lines are expected back as the `Load1` and `Load2` labels.
		Files.write(new File("init.txt").toPath(),Arrays.asList("10","70821"));
		CPULoadTester w = new CPULoadTester("test");
		frame = w;
		List<String> texts = new ArrayList<>();
		for(JLabel l : find(w.getContentPane(),JLabel.class)) texts.add(l.getText());
		assertEquals(Arrays.asList("Interval","Load1","Load2","100","10","70821"),texts.subList(2,8));

		SwingUtilities.invokeAndWait(() -> get(JSlider.class,0).setValue(5));
		assertEquals("50%",get(JLabel.class,1).getText());
		get(JTextField.class,0).setText("1000");
		click("設定");
		assertEquals("1000",get(JLabel.class,5).getText());
		LoadThread th = (LoadThread)field(w,"Loadth");
		// 35410 is half of 70821 rounded down, matching the 50% slider; 500 is half of the 1000
		// interval.
		assertEquals(35410,field(th,"load"));
		assertEquals(500L,field(th,"sleep"));

		// Runs the hook directly, then allows the thread up to 10 seconds to end.
		new CPULoadTester.Shutdown(w).run();
		th.join(10000);
		assertFalse(th.isAlive());
	}
}
