/*
 * A Swing window that plays a 1024-row, 8-column table of OSC message texts and sends each cell as
 * a UDP datagram to a port on the local host. The right-hand list holds message templates, and a
 * right click copies one into the selected cell. actionPerformed handles menu and button clicks.
 * stateChanged copies the period and loop spinners into the clock and the loop bounds. Each time
 * clockAction runs, it sends the cells of nextRow and advances it between loopStartRow and
 * loopEndRow. open and save store the table rows and the list model with object serialization,
 * rows first.
 */
package javaapplication4;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

public class Main extends JFrame implements ActionListener, ClockListener, ChangeListener, MouseListener
{
	JTable table;
	JPanel panel;
	JToolBar toolbar;
	JButton start, stop;
	JScrollPane scroll;
	Clock clock;
	JLabel lperiod;
	JSpinner period;
	JSpinner loopStart;
	JSpinner loopEnd;
	JLabel lstart;
	JLabel lend;

        JList list;
        JScrollPane listScroll;
        JPanel lPanel;
        JToolBar listTools;
        JButton add, remove, edit;
        DefaultListModel lmod;
        JSplitPane split;

        DefaultTableModel tmod;
        JMenuBar menubar;
        JMenu file;
        JMenuItem fresh, open, save, quit, port, help;

        /**
         * Backing data for the table's model. Nothing in this class writes its cells after
         * construction, so passing it to setDataVector restores a grid of 1024 empty rows.
         */
        Object[][] array;
        /**
         * Column headers 0 through 7. names is used when the table is built or cleared, and nam
         * holds the same Integers and gives the column identifiers when a saved file is loaded.
         */
        Object[] names;
        Vector nam;

	/**
	 * Inclusive bounds of the played rows, matching the loop spinners' 0 to 1023 range and their
	 * starting values.
	 */
	int loopStartRow = 0;
	int loopEndRow = 1023;
	/**
	 * UDP destination port on the local host, changed through the Port menu item.
	 */
	int active_port = 1234;

	/**
	 * Unbound sending socket. If it cannot be created it stays null, and each send in clockAction
	 * then fails inside its catch, which only prints the error.
	 */
	DatagramSocket socket;
	DatagramPacket packet;
	OSCPacket oscPacket;



    public Main()
    {
	super("Canvas");

	setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(400, 400, 600, 400);

	clock = new Clock();
	// The starting period of 30 matches the period spinner's initial value, so the two agree
	// before the spinner is touched.
	clock.period = 30;
	clock.addListener(this);

        try
	{
	    socket = new DatagramSocket();
	} catch(SocketException e){System.out.println("socket failure: "+e.getMessage());}

        // 1024 rows by 8 columns, so 1023, the maximum of both loop spinners, is the last row
        // index.
        array = new Object[1024][8];
        names = new Object[8];
        nam = new Vector();
        menubar = new JMenuBar();
        file = new JMenu("File");
        help = new JMenuItem("Help...");
        fresh = new JMenuItem("New");
        open = new JMenuItem("Open...");
        save = new JMenuItem("Save...");
        quit = new JMenuItem("Quit");
        port = new JMenuItem("Port...");

	fresh.addActionListener(this);
        open.addActionListener(this);
        save.addActionListener(this);
        quit.addActionListener(this);
	port.addActionListener(this);
	help.addActionListener(this);

        file.add(fresh);
        file.add(open);
        file.add(save);
        file.addSeparator();
	file.add(port);
        file.addSeparator();
        file.add(help);
        file.addSeparator();
        file.add(quit);

        menubar.add(file);

        setJMenuBar(menubar);

        lmod = new DefaultListModel();
        list = new JList(lmod);
        listScroll = new JScrollPane(list);
        lPanel = new JPanel();
        lPanel.setLayout(new BoxLayout(lPanel, BoxLayout.Y_AXIS));
        listTools = new JToolBar();
        listTools.setFloatable(false);
        listTools.setMaximumSize(new Dimension(500,100));
        add = new JButton("New");
        add.addActionListener(this);
        remove = new JButton("Remove");
        edit = new JButton("Edit");
        remove.addActionListener(this);
        edit.addActionListener(this);
        listTools.add(add);
        listTools.add(edit);
        listTools.add(remove);
        lPanel.add(listTools);
        lPanel.add(listScroll);


	// The range 1 to 1000 keeps the period the clock receives above zero.
	period = new JSpinner(new SpinnerNumberModel(30, 1, 1000, 1));
	lperiod = new JLabel(" Period: ");
	period.addChangeListener(this);

	loopStart = new JSpinner(new SpinnerNumberModel(0,0,1023,1));
	lstart = new JLabel(" Loop Start: ");
	loopStart.addChangeListener(this);

	loopEnd = new JSpinner(new SpinnerNumberModel(1023,0,1023,1));
	lend = new JLabel(" Loop End: ");
	loopEnd.addChangeListener(this);

	start = new JButton("Start");
	start.addActionListener(this);
	stop = new JButton("Stop");
	stop.addActionListener(this);

	toolbar = new JToolBar();
	toolbar.setFloatable(false);

	toolbar.add(start);
	toolbar.add(stop);
	toolbar.add(lperiod);
	toolbar.add(period);
	toolbar.add(lstart);
	toolbar.add(loopStart);
	toolbar.add(lend);
	toolbar.add(loopEnd);

	toolbar.setMaximumSize(new Dimension(500,100));

	panel = new JPanel();
	panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

	panel.add(toolbar);

        // Column identifiers are the Integers 0 to 7, one for each column of array.
        for(int i=0; i<names.length; i++)
        {
            names[i] = new Integer(i);
            nam.add(new Integer(i));
        }
	
        tmod = new DefaultTableModel(array, names);

        table = new JTable(tmod);
        scroll = new JScrollPane(table);


        table.addMouseListener(this);
	split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scroll, lPanel);
        split.setDividerLocation(400);
        JPanel splitPanel = new JPanel();
        splitPanel.setLayout(new BoxLayout(splitPanel, BoxLayout.X_AXIS));
        splitPanel.add(split);
	panel.add(splitPanel);

        setContentPane(panel);


	setVisible(true);
    }


    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == fresh)
        {
            // Cancel or closing the dialog leaves the table and list as they are, and so does a
            // save that is cancelled or fails.
            int response = JOptionPane.showConfirmDialog(null, "Save your work?", "New", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

            if(response == JOptionPane.YES_OPTION && save())
            {
                // Because array is blank, this replaces the table with 1024 empty rows, and a
                // fresh empty list model replaces the templates.
                tmod.setDataVector(array, names);
                lmod = new DefaultListModel();
                list.setModel(lmod);
            }
            if(response == JOptionPane.NO_OPTION)
            {
                tmod.setDataVector(array, names);
                lmod = new DefaultListModel();
                list.setModel(lmod);
            }
        }
	if(e.getSource() == start)
	{
	    clock.start();
	}
	if(e.getSource() == stop)
	{
	    clock.stop();
	    // Rewinding here makes the next Start play from the loop start rather than from where
	    // playback stopped.
	    nextRow = loopStartRow;
	}
        if(e.getSource() == open)
        {
            open();
        }
        if(e.getSource() == save)
        {
            save();
        }
	if(e.getSource() == port)
	{
	    // A cancelled dialog returns null, and text that is not an integer is only reported, so in
	    // both cases the port stays as it was.
	    String response = JOptionPane.showInputDialog(panel, "localhost port number", ""+active_port);

	    try
	    {
                if(response != null)
		    active_port = Integer.valueOf(response).intValue();
	    } catch (NumberFormatException ex){System.out.println("exception: "+ex.getMessage());};
	}
	if(e.getSource() == quit)
	{
	    int response = JOptionPane.showConfirmDialog(null, "Save your work?", "Quit", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

	    if(response == JOptionPane.YES_OPTION && save())
	    {
	       System.exit(0);
	    }
	    if(response == JOptionPane.NO_OPTION)
	    {
	        System.exit(0);
	    }
	}
        if(e.getSource() == add)
        {
            // The third argument is the dialog's initial text, offered as an example message.
            String response = JOptionPane.showInputDialog(this, "Enter an OSC message:", "e.g. /foo ,ifs 43 4.3 bar");
            
            if(response != null)
                lmod.addElement(response);
        }
        if(e.getSource() == remove)
        {
            // removeElement drops the first entry equal to the selection. With nothing selected
            // the argument is null, which matches nothing because add never stores null.
            lmod.removeElement(list.getSelectedValue());
        }
        if(e.getSource() == edit)
        {
            String response = JOptionPane.showInputDialog(this, "Enter an OSC message:", list.getSelectedValue());
            if(response != null)
            {
                // The old entry is removed and the new text is appended, so an edited message
                // moves to the end of the list.
                lmod.removeElement(list.getSelectedValue());
                lmod.addElement(response);
            }
        }
	if(e.getSource() == help)
	{
	    JOptionPane.showMessageDialog(this, "Canvas 0.1\n\nOSC Messages are in the form /foo ,ifs 43 4.4 bar\nwhere ,ifs represents the typetags.  They must be\nentered in order to work.  To use message templates\nselect a message on the right then highlight a box\nin the table and right click.\n\nFor help or development information contact\nJordan at jordan@mail.example");
	}
    }

    /**
     * Index of the row clockAction sends next. Only Stop or passing loopEndRow moves it to
     * loopStartRow, so the first run after launch begins at row 0 whatever the loop start is.
     */
    int nextRow = 0;


    public void open()
    {
        JFileChooser fc = new JFileChooser();
        int response = fc.showOpenDialog(this);
        if(response == JFileChooser.APPROVE_OPTION)
        {
            try (FileInputStream filer = new FileInputStream(fc.getSelectedFile());
                 ObjectInputStream obin = new ObjectInputStream(filer))
            {
                // Only the listed classes may be deserialized, and the trailing !* rejects every
                // other class. This covers what save writes: Vectors of rows holding strings, and
                // a DefaultListModel of strings.
                obin.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.util.Vector;javax.swing.DefaultListModel;javax.swing.AbstractListModel;"
                    + "javax.swing.event.EventListenerList;java.lang.Object;java.lang.String;"
                    + "java.lang.Number;java.lang.Integer;java.lang.Long;java.lang.Float;"
                    + "java.lang.Double;java.lang.Boolean;!*"));

                // Objects are read in the order save writes them, rows first and the list model
                // second. If a read or cast fails, the catch is reached before any model is
                // replaced.
                Vector rows = (Vector)obin.readObject();
                lmod = (DefaultListModel)obin.readObject();
                list.setModel(lmod);
                // nam supplies the eight column identifiers, since the file holds only the row
                // data.
                tmod.setDataVector(rows, nam);
            } catch (Exception e){System.out.println("error in open method: "+e.getMessage());}
        }
    }

    /**
     * Returns true only when the table and list were written, so New and Quit keep the work when
     * the dialog is cancelled or the write fails.
     */
    public boolean save()
    {
        JFileChooser fc = new JFileChooser();
        int response = fc.showSaveDialog(this);
        if(response == JFileChooser.APPROVE_OPTION)
        {
            try (FileOutputStream filer = new FileOutputStream(fc.getSelectedFile());
                 ObjectOutputStream obout = new ObjectOutputStream(filer))
            {
                
                // getDataVector gives the Vector of row Vectors, the same shape that open passes
                // back to setDataVector.
                obout.writeObject(tmod.getDataVector());
                obout.writeObject(lmod);
                return true;
            } catch (Exception e){System.out.println("save method error: "+e.getMessage());}
        }
        return false;
    }


    public void clockAction()
    {
	// The wrap comes before the selection. With a loop of 2 to 4 the rows go 2, 3, 4, and then 5
	// becomes 2. If the end is below the start, say start 5 and end 3, every tick wraps back to
	// row 5 and only that row plays.
	if(nextRow > loopEndRow)nextRow = loopStartRow;

	// Highlighting the row shows which one is being sent.
	table.setRowSelectionInterval(nextRow, nextRow);
	table.revalidate();

	if(array[0][0] != null)System.out.println(""+array[0][0].toString());

 	for(int i=0; i<names.length; i++)
 	{
 	    String cellText;

            // An empty cell is sent as the bare text f, so an untouched row still sends eight
            // packets. A cell holding an empty string stays empty and the length check below skips
            // it.
            if(table.getModel().getValueAt(nextRow, i) != null)
            cellText = table.getModel().getValueAt(nextRow, i).toString(); else cellText = "f";

	    if(cellText != null && cellText.length() > 0)
	    {
		// Each cell is encoded on its own and sent as one datagram to active_port on the local
		// host address. A failure is printed and the remaining columns are still sent.
		oscPacket = new OSCPacket(cellText);
		try
		{
		    packet = new DatagramPacket(oscPacket.toByteArray(), oscPacket.bytesLength(), InetAddress.getLocalHost(), active_port);
		    socket.send(packet);
		} catch(Exception e){System.out.println("Socket error: "+e.getMessage());};
	    }
        }

	nextRow++;
    }


    /**
     * Each spinner change takes effect at once. The loop spinners also select their row so the new
     * bound is visible in the table.
     */
    public void stateChanged(ChangeEvent e)
    {
	if(e.getSource() == period)
	{
	    SpinnerNumberModel n = (SpinnerNumberModel)period.getModel();
	    clock.period = n.getNumber().intValue();
	}
	if(e.getSource() == loopStart)
	{
	    SpinnerNumberModel n = (SpinnerNumberModel)loopStart.getModel();
	    loopStartRow = n.getNumber().intValue();
	    table.setRowSelectionInterval(loopStartRow, loopStartRow);
	}
	if(e.getSource() == loopEnd)
	{
	    SpinnerNumberModel n = (SpinnerNumberModel)loopEnd.getModel();
	    loopEndRow = n.getNumber().intValue();
	    table.setRowSelectionInterval(loopEndRow, loopEndRow);
	}
    }


    public static void main(String[] args)
    {
        new Main();
    }

    public void mouseClicked(MouseEvent m) 
    {
        // The right mouse button copies the selected list message into the selected cell, and
        // only when both a message and a table row are selected.
        if(m.getButton() == MouseEvent.BUTTON3 && list.getSelectedValue() != null && table.getSelectedRow() != -1)
        tmod.setValueAt(list.getSelectedValue(), table.getSelectedRow(), table.getSelectedColumn());
    }

    public void mouseEntered(MouseEvent m){}

    public void mouseExited(MouseEvent m){}

    public void mousePressed(MouseEvent m){}

    public void mouseReleased(MouseEvent m){}

}
