package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import portal.PortalServer;

/** Schedule (ContentScreen 54): the values chosen are kept in the session and shown again when reopened. */
public class ScheduleTest {
	@Test
	public void scheduleIsKeptAndShownAgain() throws Exception {
		Phone.start();
		// Clearing demo's subscriptions under the store's lock lets open() find nothing updated
		// (message 423).
		synchronized (PortalServer.store()) {
			PortalServer.store().users.get("demo").subscriptions.clear();
		}
		Phone.login();
		// Two steps down to main menu entry 2, which open() then enters.
		Phone.keys(Phone.DOWN, Phone.DOWN);
		open();
		Phone.keys(Phone.DOWN, Phone.FIRE); // the day choice's second entry (406) adds the form
		Phone.keys(Phone.DOWN);
		Phone.type("08:30:00 (HH:MM:SS)");
		Phone.keys(Phone.DOWN, Phone.DOWN, Phone.FIRE); // weekly (409)
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE); // start period 411
		Phone.keys(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE); // frequency 417
		// Save with the left soft key; message 424 confirms it and the values are then in
		// AppState.
		Phone.keys(Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(424), Phone.message());
		assertKept();
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(2);

		open();
		ContentScreen shown = (ContentScreen) Phone.shown();
		// Reopened, the screen shows the same marks: index 1 in both choice lists, texts 411 and
		// 417 in the dropdowns.
		assertEquals(Arrays.asList(1, 1, UiResources.getString(411), UiResources.getString(417)), Arrays.asList(
				((ChoiceList) field(shown, "dayChoice")).markedIndex, ((ChoiceList) field(shown, "recurrenceChoice")).markedIndex,
				((DropdownField) field(shown, "periodChoice")).selectedText, ((DropdownField) field(shown, "intervalChoice")).selectedText));
		// Only the hour prefix is compared.
		assertTrue(((InputField) field(shown, "timeField")).getText().startsWith("08:"));
		// Saving again without reopening a choice keeps what the screen shows.
		Phone.keys(Phone.LEFT_SOFT);
		assertKept();
	}

	/** My items (main menu entry 2) with nothing updated (423) offers the schedule (399) on the left key. */
	static void open() throws Exception {
		Phone.keys(Phone.LEFT_SOFT);
		assertEquals(UiResources.getString(423), Phone.message());
		Phone.keys(Phone.LEFT_SOFT);
		Phone.ready(54);
	}

	/**
	 * The session values after a save: time mode 427, interval 409, period 411 and frequency 25.
	 */
	static void assertKept() {
		assertEquals(Arrays.asList(UiResources.getString(427), UiResources.getString(409), UiResources.getString(411), 25),
				Arrays.asList(AppState.timeMode, AppState.intervalValue, AppState.periodValue, AppState.frequency));
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared on the exact class of the object, not
		// inherited ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
