package format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.size.ByteUnit;

@RunWith(RobolectricTestRunner.class)
public class SizeFormatterTest {

    @Test
    public void aNegativeCountWithARemainderKeepsItsFraction() {
        assertEquals(String.format("%.2f", -1.5), SizeFormatter.formatIn(-1536, ByteUnit.KILO_BYTE, false));
    }
}
