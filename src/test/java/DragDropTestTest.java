/*
 * Tests a drag-and-drop applet by building it with init, pulling out its label, text area and drop
 * target, and then feeding that drop target hand-made drag and drop events. The anonymous event
 * subclasses record each accept, reject and completion call in the shared answers list, so each
 * test can compare the exact sequence of replies with what it expects. Transferables built by
 * transferable serve data for each flavor and can throw a chosen exception, which drives the
 * failure path. JUnit Jupiter makes a new test instance per method by default, so every test
 * starts with a fresh applet and an empty answers list.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DragDropTestTest {

    /**
     * Flavors for drags and drops that carry only text; no test writes into this array.
     */
    private static final DataFlavor[] STRING_ONLY = { DataFlavor.stringFlavor };

    private Label label;
    private TextArea textArea;
    private DropTarget target;
    /**
     * Filled in call order by the overridden accept, reject and dropComplete methods of the events
     * built below.
     */
    private List<String> answers = new ArrayList<String>();

    @BeforeEach
    public void setUp() {
        DragDropTest applet = new DragDropTest();
        applet.init();
        find(applet);
    }

    /** Finds the label, text area and drop target the way init put them on the applet. */
    private void find(DragDropTest applet) {
        // This depends on the layout init builds: child 0 is a container that holds the label at
        // index 0 and owns the drop target, and child 1 is the text area; a different order fails
        // here with a ClassCastException.
        Container labelPanel = (Container) applet.getComponent(0);
        label = (Label) labelPanel.getComponent(0);
        textArea = (TextArea) applet.getComponent(1);
        target = labelPanel.getDropTarget();
    }

    @Test
    public void mainShowsTheWindow() {
        DragDropTest.main(new String[0]);
        Frame frame = null;
        // If more than one visible frame has this title, the last one returned wins.
        for (Frame f : Frame.getFrames()) {
            if (f.isVisible() && "DragDropTest".equals(f.getTitle())) {
                frame = f;
            }
        }
        assertNotNull(frame, "main showed no DragDropTest frame");
        try {
            // The frame's first child is expected to be the applet that main created.
            find((DragDropTest) frame.getComponent(0));
            assertEquals("--> DRAG HERE<--", label.getText());
            assertEquals("", textArea.getText());
            assertFalse(textArea.isEditable());
        } finally {
            frame.dispose();
        }
    }

    @Test
    public void dragShowsWhetherItCarriesData() {
        target.dragEnter(drag(STRING_ONLY));
        assertEquals("--> LET GO!<--", label.getText());
        target.dragExit(new DropTargetEvent(target.getDropTargetContext()));
        assertEquals("--> DRAG HERE<--", label.getText());

        // An empty flavor array and a null array (below) both count as a drag without usable data.
        target.dragEnter(drag(new DataFlavor[0]));
        assertEquals("--> BAD DRAG?<--", label.getText());
        target.dropActionChanged(drag(STRING_ONLY));
        assertEquals("--> LET GO!<--", label.getText());
        target.dropActionChanged(drag(null));
        assertEquals("--> BAD DRAG?<--", label.getText());

        // The 1 is DnDConstants.ACTION_COPY, the drop action every event from drag is built with.
        assertEquals(Arrays.asList("acceptDrag 1", "rejectDrag", "acceptDrag 1", "rejectDrag"), answers);
    }

    @Test
    public void dropListsTheTimeFilesAndFlavors() {
        List<File> files = Arrays.asList(new File("/tmp/a.txt"), new File("/tmp/my file.txt"));
        DataFlavor[] flavors = { DataFlavor.javaFileListFlavor, DataFlavor.stringFlavor };
        target.dragEnter(drag(flavors));
        // Date.toString resolves only to seconds, so the stamp is checked against times taken
        // before and after the drop, in case the second ticks over.
        String before = new Date().toString();
        target.drop(drop(transferable(flavors, files, "some text")));
        String after = new Date().toString();

        String text = textArea.getText();
        // The log's first line, up to the first newline, is the time stamp.
        String date = text.substring(0, text.indexOf('\n'));
        assertTrue(date.equals(before) || date.equals(after), date);
        assertEquals(date + "\n\nFiles dropped:\n\n  /tmp/a.txt\n  /tmp/my file.txt\n\n"
                + "Full data flavor list:\n\n"
                + "  flavorList[0]: " + flavors[0] + "\n    [/tmp/a.txt, /tmp/my file.txt]\n"
                + "  flavorList[1]: " + flavors[1] + "\n    some text\n", text);
        assertEquals("--> DRAG HERE<--", label.getText());

        // The user reads down to the end, then drops again: the new log shows from its top.
        textArea.setCaretPosition(text.length());
        target.drop(drop(transferable(STRING_ONLY, "only text")));
        text = textArea.getText();
        // Comparing from the first newline on skips the new time stamp, which cannot be predicted.
        assertEquals("\n\nFull data flavor list:\n\n  flavorList[0]: " + STRING_ONLY[0] + "\n    only text\n",
                text.substring(text.indexOf('\n')));
        assertEquals(0, textArea.getCaretPosition());
        // There is only one acceptDrag because dragEnter ran once; the second drop is still
        // accepted without a fresh drag.
        assertEquals(Arrays.asList("acceptDrag 1", "acceptDrop 1", "acceptDrop 1"), answers);
    }

    @Test
    public void failedDropIsCompletedAsFailedAndRethrown() {
        // A successful drop first, so the test can check that a failed one leaves its log
        // untouched.
        target.drop(drop(transferable(STRING_ONLY, "earlier drop")));
        String earlier = textArea.getText();
        DataFlavor[] flavors = { DataFlavor.stringFlavor, DataFlavor.imageFlavor };
        // One of each checked exception that getTransferData may throw; each must come back as the
        // cause of a RuntimeException.
        Exception[] failures = { new IOException("gone"), new UnsupportedFlavorException(flavors[1]) };
        for (Exception failure : failures) {
            // Cleared on each pass so that each failure's sequence of replies is checked on its
            // own.
            answers.clear();
            target.dragEnter(drag(flavors));
            DropTargetDropEvent event = drop(transferable(flavors, "text", failure));
            RuntimeException thrown = assertThrows(RuntimeException.class, () -> target.drop(event));
            assertSame(failure, thrown.getCause());
            assertEquals(Arrays.asList("acceptDrag 1", "acceptDrop 1", "dropComplete false"), answers);
            assertEquals(earlier, textArea.getText());
            assertEquals("--> DRAG HERE<--", label.getText());
        }
    }

    /** A drag as a drag source hands it in, offering the given flavors; records the answer. */
    private DropTargetDragEvent drag(DataFlavor[] flavors) {
        // Source actions are COPY_OR_MOVE and the chosen drop action is COPY; the location is the
        // origin, which the tests never check.
        return new DropTargetDragEvent(target.getDropTargetContext(), new Point(),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
            public DataFlavor[] getCurrentDataFlavors() {
                return flavors;
            }

            public void acceptDrag(int action) {
                answers.add("acceptDrag " + action);
            }

            public void rejectDrag() {
                answers.add("rejectDrag");
            }
        };
    }

    /** A drop carrying the given data; records whether it was accepted, rejected or failed. */
    private DropTargetDropEvent drop(Transferable transferable) {
        return new DropTargetDropEvent(target.getDropTargetContext(), new Point(),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
            public Transferable getTransferable() {
                return transferable;
            }

            public void acceptDrop(int action) {
                answers.add("acceptDrop " + action);
            }

            public void rejectDrop() {
                answers.add("rejectDrop");
            }

            public void dropComplete(boolean success) {
                answers.add("dropComplete " + success);
            }
        };
    }

    /** Data for each flavor in turn; an exception given as data is thrown for its flavor. */
    private static Transferable transferable(DataFlavor[] flavors, Object... data) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return flavors;
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return Arrays.asList(flavors).contains(flavor);
            }

            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
                // Data is matched to a flavor by position, so with flavors {stringFlavor,
                // imageFlavor} and data {"text", failure}, stringFlavor yields "text" and
                // imageFlavor throws failure; a flavor not in the list gives index -1 and an
                // ArrayIndexOutOfBoundsException.
                Object o = data[Arrays.asList(flavors).indexOf(flavor)];
                if (o instanceof IOException) {
                    throw (IOException) o;
                }
                if (o instanceof UnsupportedFlavorException) {
                    throw (UnsupportedFlavorException) o;
                }
                return o;
            }
        };
    }
}
