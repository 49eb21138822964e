/*
 * Reads two integers from init.txt, starts a maximum-priority LoadThread with them, and builds a
 * window that controls it. The slider sets the load percentage and the Interval field with its
 * button sets the cycle length; both call into the same LoadThread, which the shutdown hook also
 * stops. The grid in the middle shows the active interval and the two values read from the file.
 * If any step of this setup throws, a message dialog is shown and the program exits.
 */
package LoadTester.CPU;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.FileReader;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CPULoadTester extends JFrame{
	private final Dimension SIZE = new Dimension(300,170);
	private final int perMIN = 0;
	/**
	 * The slider has eleven positions, 0 to 10, and each position is worth ten percentage points,
	 * so position 10 means 100%.
	 */
	private final int perMAX = 10;
	private final int perINIT = 0;
	/**
	 * This matches the 100 ms interval that LoadThread starts with, so the field and the label
	 * agree with the thread before any click.
	 */
	private final int intINIT = 100;
	
	private JSlider perSlider;
	private JLabel perText;
	private JTextField tfInt;
	private JLabel lbInt;
	private LoadThread Loadth;
	
	public static void main(String args[]){
		new CPULoadTester("CPU Load Tester 1.0");
	}

	public CPULoadTester(String title){
		super(title);
		try{
			int load1,load2;
			// init.txt is resolved against the working directory. A missing file or a missing line
			// ends up in the catch: readLine returns null and parseInt throws. A non-numeric line
			// does the same.
			try(BufferedReader fr = new BufferedReader(new FileReader("init.txt"))){
				load1 = Integer.parseInt(fr.readLine());
				load2 = Integer.parseInt(fr.readLine());
			}
			// The thread starts running at 0% before the window exists. Registering the hook after
			// it is created guarantees that Loadth is set when the hook runs.
			Loadth = new LoadThread(load1,load2);
			Loadth.setPriority(Thread.MAX_PRIORITY);
			Loadth.start();
			Runtime.getRuntime().addShutdownHook(new Shutdown(this));
			Container c = getContentPane();
			
			Container p1 = new JPanel(new BorderLayout());
			Container p2 = new JPanel(new GridLayout(1,3,5,5));
			JPanel p3 = new JPanel(new GridLayout(2,3,3,3));
			p3.setBorder(new TitledBorder("現在の設定"));
			
			perSlider = new JSlider(perMIN,perMAX,perINIT);
			perSlider.addChangeListener(new SliderListener());
			perText = new JLabel(perINIT+"%",JLabel.RIGHT);
			perText.setForeground(Color.black);
			perText.setFont(new Font("SansSerif",Font.PLAIN,24));
			JComponent perLabel = new JLabel("CPU負荷率");
			perLabel.setForeground(Color.black);
			perLabel.setFont(new Font("SansSerif",Font.PLAIN,24));
			JLabel intLabel = new JLabel("Interval(ms)",JLabel.CENTER);
			tfInt = new JTextField(String.valueOf(intINIT));
			tfInt.setHorizontalAlignment(JTextField.RIGHT);
			
			JButton btn = new JButton(new SetAction(this));
			JLabel lb1 = new JLabel("Interval",JLabel.CENTER);
			JLabel lb2 = new JLabel("Load1",JLabel.CENTER);
			JLabel lb3 = new JLabel("Load2",JLabel.CENTER);
			lbInt = new JLabel(String.valueOf(intINIT),JLabel.CENTER);
			JLabel lbL1 = new JLabel(String.valueOf(load1),JLabel.CENTER);
			JLabel lbL2 = new JLabel(String.valueOf(load2),JLabel.CENTER);
			
			p1.add(perLabel,BorderLayout.CENTER);
			p1.add(perText,BorderLayout.EAST);
			p1.add(perSlider,BorderLayout.SOUTH);
			
			p2.add(intLabel);
			p2.add(tfInt);
			p2.add(btn);
			
			p3.add(lb1);
			p3.add(lb2);
			p3.add(lb3);
			p3.add(lbInt);
			p3.add(lbL1);
			p3.add(lbL2);
			
			c.add(p1,BorderLayout.NORTH);
			c.add(p3,BorderLayout.CENTER);
			c.add(p2,BorderLayout.SOUTH);
		} catch(Exception e){
			JOptionPane.showMessageDialog(getContentPane(),"初期化ファイルが異常です。\nInitializerを起動し設定してください");	
			System.exit(0);
		}
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(SIZE);
		setVisible(true);
		
	}
	
	class SliderListener implements ChangeListener{
		public void stateChanged(ChangeEvent e){
			// For example, slider position 7 gives 70, which is passed to setLoad and displayed as
			// "70%".
			int loadper = perSlider.getValue() * 10;
			Loadth.setLoad(loadper);
			perText.setText(String.valueOf(loadper)+"%");
		}
	}

	static class Shutdown extends Thread{
		private final CPULoadTester tester;
		Shutdown(CPULoadTester t){
			tester = t;
		}
		/**
		 * This runs as the JVM shuts down, for example after the window is closed. It clears the
		 * loop flag so that the load loop exits.
		 */
		public void run(){
			tester.Loadth.stopLoop();
		}
	}
	
	static class SetAction extends AbstractAction {
		private final CPULoadTester tester;
	
		public SetAction(CPULoadTester t){
			tester = t;
			putValue(NAME,"設定");	
		}
		public void actionPerformed(ActionEvent e){
			// The field must hold an integer in milliseconds, and a negative one is ignored. It
			// becomes the new cycle length, and the current percentage is recomputed for it.
			int time = Integer.parseInt(tester.tfInt.getText());
			if(time<0) return;
			tester.Loadth.setInterval(time);
			// The label is updated only after a value has been accepted, so it shows the interval
			// actually in use.
			tester.lbInt.setText(String.valueOf(time));
		}
	}
	
}
