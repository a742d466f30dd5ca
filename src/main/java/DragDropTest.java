/*
 * Runs a drag-and-drop inspector either as an applet or as a standalone window. main builds a
 * Frame, embeds the applet and calls init and start itself before showing it. init stacks a label
 * panel above a read-only text area and makes only the label panel a drop target. Drag callbacks
 * update the label: entering or changing the action accepts a copy when any data flavors are
 * offered, while leaving or dropping resets it. On drop, logDrop writes a timestamp, any dropped
 * file list and every offered flavor with its data into the text area.
 */
import java.applet.Applet;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DragDropTest extends Applet implements DropTargetListener {

    
    /**
     * Closing the frame exits the JVM, because a Frame alone does nothing when closed; init runs
     * before setVisible so the components exist when the window first paints.
     */
    public static void main(String[] args) {
        Frame frame = new Frame("DragDropTest");
        frame.addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
        frame.setSize(640, 400);
        Applet applet = new DragDropTest();
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setVisible(true);
    }

    private Label label;
    private TextArea textArea;
    
    public void init() {
        this.setLayout(new GridBagLayout());
        
        // The label must exist before resetLabel, since setLabelText writes to this field.
        label = new Label("", Label.CENTER);
        resetLabel();
        Panel labelPanel = new Panel();
        labelPanel.add(label);

        // ---- add the panel with the drop message on it
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.ipady = 5;
        add(labelPanel, c);
        
        textArea = new TextArea("", 20, 60, TextArea.SCROLLBARS_VERTICAL_ONLY);
        textArea.setEditable(false);
        // Reuses the same constraints, so HORIZONTAL fill still applies; only the row moves to 1
        // and the label's extra padding is cleared.
        c.gridy = 1;
        c.ipady = 0;
        add(textArea, c);
        
        // The DropTarget attaches itself to labelPanel, so drops onto the text area are not
        // handled.
        new DropTarget(labelPanel, this);
    }

    /**
     * Leaves the accept or reject decision from dragEnter or dropActionChanged in place while the
     * pointer moves.
     */
    public void dragOver(DropTargetDragEvent dtde) { }

    public void dragEnter(DropTargetDragEvent dtde) {
        considerDrag(dtde);
    }

    public void dragExit(DropTargetEvent dte) {
        resetLabel();
    }

    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            // Accepting before logDrop matters, because logDrop reads the transfer data.
            dtde.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
            // Marks the drop as copied only after logDrop has filled the text area; if logDrop
            // throws, control skips this and the catch below completes the drop as failed instead.
            logDrop(tr);
            dtde.getDropTargetContext().dropComplete(true);
        } catch (RuntimeException ex) {
            try {
                dtde.dropComplete(false);
            } catch (Exception ex1) {
                /* ignore any exception caused by attempting to
                 * complete the drop as failed.
                 */
            }
            // Rethrows the original exception afterwards, so a failed read of the dropped
            // data still surfaces to the caller rather than being swallowed.
            throw ex;
        } finally {
            // Runs whether logDrop succeeds or throws, so the label never stays on "LET GO!" after
            // a drop.
            resetLabel();
        }
    }

    public void dropActionChanged(DropTargetDragEvent dtde){
        considerDrag(dtde);
    }

    private void setLabelText(String text) {
        // For example, "LET GO!" becomes "--> LET GO!<--", with no space before the closing arrow.
        label.setText("--> "+ text +"<--");
    }
    
    private void resetLabel() {
        setLabelText("DRAG HERE");
    }
        
    /**
     * A drag offering zero flavors, or a null array, is rejected with "BAD DRAG?"; any other drag
     * is accepted as a copy.
     */
    private void considerDrag(DropTargetDragEvent dtde) {
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        if (null == flavors || 0 == flavors.length) {
            dtde.rejectDrag();
            setLabelText("BAD DRAG?");
        } else {
            dtde.acceptDrag(java.awt.dnd.DnDConstants.ACTION_COPY);
            setLabelText("LET GO!");
        }
    }

    private void logDrop(Transferable tr) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(new Date().toString());
            sb.append("\n\n");
            // The file section appears only when a file list is offered; each entry is written
            // with toString and indented two spaces.
            if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                sb.append("Files dropped:\n\n");
                List<File> fileList =
                    (List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
                Iterator it = fileList.iterator();
                while (it.hasNext()) {
                    Object o = it.next();
                    sb.append("  ");
                    sb.append(o.toString());
                    sb.append("\n");
                }
                sb.append("\n");
            }

            // Try to get the dropped data under all possible flavors.
            sb.append("Full data flavor list:\n\n");
            DataFlavor[] flavorList = tr.getTransferDataFlavors();
            
            // Calls getTransferData for each offered flavor; if any one throws, the whole log is
            // abandoned and the text area keeps its previous contents.
            for (int i = 0 ; i < flavorList.length ; i++) {
                DataFlavor flavor = flavorList[i];
                sb.append("  flavorList[");
                sb.append(i);
                sb.append("]: ");
                sb.append(flavor);
                sb.append('\n');
                sb.append("    ");
                sb.append(tr.getTransferData(flavor));
                sb.append('\n');
            }

            textArea.setText(sb.toString());
            // Moves the caret to the start so the view scrolls back to the timestamp.
            textArea.setCaretPosition(0);
        } catch (UnsupportedFlavorException ex) {
            // Wrapped as unchecked so drop can catch it as a RuntimeException and fail the drop.
            throw new RuntimeException(ex);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
