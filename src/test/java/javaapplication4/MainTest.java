/*
 * Drives Main through its fields. The test thread clicks buttons, answers each dialog those clicks
 * open, and then checks the table, the template list, the port and the clock. Each test gets a
 * fresh Main and a local UDP socket that Main is pointed at, and both are torn down afterwards.
 * Datagrams caught on that socket are decoded with OSCPacket and compared as text.
 */
package javaapplication4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives a real Main window, so it needs a display (xvfb-run where there is none).
 */
public class MainTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Main main;
    DatagramSocket receiver;

    @Before
    public void open() throws Exception
    {
        main = new Main();
        // Binding to port 0 picks a free local port, and the 5 s timeout makes receive throw
        // rather than hang the test if nothing arrives.
        receiver = new DatagramSocket();
        receiver.setSoTimeout(5000);
        // Main's datagrams go to this port, so each one it sends lands in receiver.
        main.active_port = receiver.getLocalPort();
    }

    @After
    public void close()
    {
        main.clock.stop();
        main.dispose();
        receiver.close();
    }

    @Test
    public void startSendsEachCellOfTheRowAsItsOwnDatagramTickAfterTick() throws Exception
    {
        assertEquals("Canvas", main.getTitle());
        assertEquals(1024, main.table.getRowCount());
        assertEquals(8, main.table.getColumnCount());
        main.tmod.setValueAt("/foo ,ifs 43 4.3 bar", 0, 0);
        main.tmod.setValueAt("/bar ,i 7", 0, 1);
        // The test expects a loop ending at row 0 to play only row 0, so 16 datagrams are two
        // passes over its 8 cells.
        main.loopEnd.setValue(0);

        main.start.doClick();
        List<String> received = new ArrayList<>();
        byte[] buffer = new byte[512];
        for(int i=0; i<16; i++)
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            receiver.receive(packet);
            // The buffer is reused, so only the first getLength bytes belong to this datagram, and
            // copying just those keeps leftovers from a longer earlier packet out of the decode.
            received.add(new OSCPacket(Arrays.copyOf(buffer, packet.getLength())).toString());
        }
        main.stop.doClick();

        // Empty cells are expected to arrive as the text f.
        List<String> row = Arrays.asList("/foo ,ifs 43 4.3 bar", "/bar ,i 7", "f", "f", "f", "f", "f", "f");
        assertEquals(row, received.subList(0, 8));
        assertEquals(row, received.subList(8, 16));
    }

    @Test
    public void ticksWrapFromLoopEndToLoopStartAndStopRewinds()
    {
        main.period.setValue(100);
        assertEquals(100, main.clock.period);
        main.loopStart.setValue(2);
        assertEquals(2, main.table.getSelectedRow());
        main.loopEnd.setValue(4);
        assertEquals(4, main.table.getSelectedRow());

        // Stop rewinds, so the first direct tick lands on loopStart: the rows go 2, 3, 4 and then
        // wrap back to 2.
        main.stop.doClick();
        int[] rows = new int[5];
        for(int i=0; i<rows.length; i++)
        {
            main.clockAction();
            rows[i] = main.table.getSelectedRow();
        }
        assertArrayEquals(new int[]{2, 3, 4, 2, 3}, rows);

        // A second stop, made while on row 3, rewinds again, so the next tick is back at row 2.
        main.stop.doClick();
        main.clockAction();
        assertEquals(2, main.table.getSelectedRow());
    }

    @Test
    public void rightClickCopiesTheSelectedTemplateIntoTheSelectedCell()
    {
        main.lmod.addElement("/bar ,i 7");
        main.table.changeSelection(5, 3, false, false);
        MouseEvent rightClick = new MouseEvent(main.table, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON3);

        // With no template selected, the click must leave the cell empty; once index 0 is
        // selected, the same click copies it into row 5, column 3.
        main.table.dispatchEvent(rightClick);
        assertNull(main.tmod.getValueAt(5, 3));

        main.list.setSelectedIndex(0);
        main.table.dispatchEvent(rightClick);
        assertEquals("/bar ,i 7", main.tmod.getValueAt(5, 3));
    }

    @Test
    public void templatesAreAddedEditedAndRemoved() throws Exception
    {
        // The first OK, with nothing typed, is expected to add the dialog's starting text, and
        // Cancel adds nothing.
        click(main.add, d -> press(d, "OK"));
        click(main.add, d -> press(d, "Cancel"));
        click(main.add, d -> { type(d, "/bar ,i 7"); press(d, "OK"); });
        assertEquals(Arrays.asList("e.g. /foo ,ifs 43 4.3 bar", "/bar ,i 7"), templates());

        main.list.setSelectedIndex(0);
        // Editing entry 0 is expected to put the new text last, after the untouched entry.
        click(main.edit, d -> { type(d, "/foo ,i 1"); press(d, "OK"); });
        assertEquals(Arrays.asList("/bar ,i 7", "/foo ,i 1"), templates());

        // Remove with nothing selected must change nothing; with index 0 selected it drops /bar ,i
        // 7.
        main.list.clearSelection();
        main.remove.doClick();
        main.list.setSelectedIndex(0);
        main.remove.doClick();
        assertEquals(Arrays.asList("/foo ,i 1"), templates());
    }

    @Test
    public void saveAndOpenKeepTheWorkThatNewAndQuitAskAbout() throws Exception
    {
        File song = new File(folder.getRoot(), "song");
        File other = new File(folder.getRoot(), "other");
        main.tmod.setValueAt("/foo ,ifs 43 4.3 bar", 7, 2);
        main.lmod.addElement("/bar ,i 7");
        click(main.save, d -> choose(d, song));

        // Cancel on the question keeps everything. Yes opens a save chooser, and cancelling that
        // chooser also aborts new or quit, so the window and its data stay.
        click(main.fresh, d -> press(d, "Cancel"));
        click(main.quit, d -> press(d, "Cancel"));
        click(main.fresh, d -> press(d, "Yes"), d -> press(d, "Cancel"));
        click(main.quit, d -> press(d, "Yes"), d -> press(d, "Cancel"));
        assertTrue(main.isDisplayable());
        assertEquals("/foo ,ifs 43 4.3 bar", main.tmod.getValueAt(7, 2));

        click(main.fresh, d -> press(d, "No"));
        assertNull(main.tmod.getValueAt(7, 2));
        assertEquals(0, main.list.getModel().getSize());

        click(main.open, d -> choose(d, song));
        assertEquals("/foo ,ifs 43 4.3 bar", main.tmod.getValueAt(7, 2));
        assertEquals(Arrays.asList("/bar ,i 7"), templates());

        // Yes saves to the chosen file before clearing, and reopening other proves the save
        // happened.
        click(main.fresh, d -> press(d, "Yes"), d -> choose(d, other));
        assertNull(main.tmod.getValueAt(7, 2));
        click(main.open, d -> choose(d, other));
        assertEquals("/foo ,ifs 43 4.3 bar", main.tmod.getValueAt(7, 2));
    }

    @Test
    public void portDialogSetsThePortAndKeepsItOnCancelOrANonNumber() throws Exception
    {
        click(main.port, d -> { type(d, "1299"); press(d, "OK"); });
        assertEquals(1299, main.active_port);
        // A non-number and a cancelled dialog must both leave the port at 1299.
        click(main.port, d -> { type(d, "abc"); press(d, "OK"); });
        click(main.port, d -> { type(d, "77"); press(d, "Cancel"); });
        assertEquals(1299, main.active_port);
    }

    @Test
    public void helpShowsTheHelpText() throws Exception
    {
        click(main.help, d -> {
            assertNotNull(find(d, JLabel.class, l -> l.getText().startsWith("OSC Messages are in the form")));
            press(d, "OK");
        });
    }

    private List<Object> templates()
    {
        return Collections.list(main.lmod.elements());
    }

    /**
     * Clicks a button on the event thread, then answers each dialog that opens in turn as a user
     * would.
     */
    @SafeVarargs
    private static void click(AbstractButton button, Consumer<JDialog>... answers) throws Exception
    {
        // invokeLater keeps the test thread free, since a modal dialog opened by the click holds
        // doClick until that dialog closes.
        SwingUtilities.invokeLater(button::doClick);
        for(Consumer<JDialog> answer : answers)
        {
            JDialog dialog = null;
            // Polls every 20 ms and fails after 500 tries, about 10 s; it keeps the last showing
            // JDialog that getWindows lists.
            for(int i=0; dialog == null; i++)
            {
                assertTrue("no dialog opened", i < 500);
                Thread.sleep(20);
                for(Window w : Window.getWindows())
                    if(w instanceof JDialog && w.isShowing())dialog = (JDialog)w;
            }
            JDialog shown = dialog;
            // The answer runs on the event thread. The loop after it waits for the dialog to hide,
            // so the next poll cannot pick the same dialog again.
            SwingUtilities.invokeAndWait(() -> answer.accept(shown));
            while(shown.isShowing())Thread.sleep(20);
        }
        // An empty task queued last returns only after the event thread has handled everything
        // queued before it, including the click itself when no dialog is answered.
        SwingUtilities.invokeAndWait(() -> {});
    }

    private static void press(Container dialog, String text)
    {
        find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    private static void type(Container dialog, String text)
    {
        find(dialog, JTextField.class, f -> true).setText(text);
    }

    private static void choose(Container dialog, File file)
    {
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        chooser.setSelectedFile(file);
        chooser.approveSelection();
    }

    private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> wanted)
    {
        // Searches depth first in component order, testing a match before its children, and
        // returns null when nothing matches.
        for(Component child : parent.getComponents())
        {
            if(type.isInstance(child) && wanted.test(type.cast(child)))return type.cast(child);
            if(child instanceof Container)
            {
                T found = find((Container)child, type, wanted);
                if(found != null)return found;
            }
        }
        return null;
    }
}
