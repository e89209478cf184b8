/*
 * Checks that AppState.scaleImage returns an image of exactly the width and height asked for, both
 * when shrinking a 40 by 30 image to 17 by 9 and when enlarging it to 64 by 61. Before any Image
 * is created, the test installs an emulator device built from an anonymous EmulatorContext with a
 * no-UI display component and J2SE input, display and font objects, so the lcdui calls run outside
 * a phone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class ScaleImageTest {
	@Test
	public void scaledImageHasTheAskedSize() throws Exception {
		// The context creates its component, input method, display and font manager once and
		// returns the same objects on every call; platformRequest answers false for any URL.
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return component; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return display; }
			public FontManager getDeviceFontManager() { return fonts; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		// The device is installed first so that Image.createImage and the scaling below run
		// against it.
		DeviceFactory.setDevice(DeviceImpl.create(context, getClass().getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));

		Image source = Image.createImage(40, 30);
		Image smaller = AppState.scaleImage(source, 17, 9);
		Image larger = AppState.scaleImage(source, 64, 61);
		assertEquals(17, smaller.getWidth());
		assertEquals(9, smaller.getHeight());
		assertEquals(64, larger.getWidth());
		assertEquals(61, larger.getHeight());
	}
}
