package app.files;

import static org.junit.Assert.assertThrows;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileMoverTest {

    @Test
    public void aFolderMovedIntoItselfFailsInsteadOfPassingForMoved() {
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "folder");
        folder.mkdirs();
        assertThrows(FileOperationException.class, () -> new FileMover(folder, new File(folder, "inner")).move());
    }
}
