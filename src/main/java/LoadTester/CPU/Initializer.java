/*
 * Measures in a Swing window how long a fixed CPU workload takes, ten times in a row, and saves a
 * derived setting to init.txt. Start launches a worker thread that runs one TestThread per trial,
 * waits for it, and stores its time in arResult and the matching table row. Stop clears canLoop so
 * the loop ends before the next trial. Clear resets the rows and arResult. Set is enabled only
 * after ten trials finish without Stop; it sums the timings and writes load1 and a scaled load2.
 */
package LoadTester.CPU;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.FileWriter;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class Initializer extends JFrame {

	private final Dimension SIZE = new Dimension( 310, 270 ) ;

	/**
	 * Defaults for the text fields: load1 is the array length per compute call and load2 the
	 * number of compute calls per timed pass, so 100 and 10000 give 100 * 100 * 10000 =
	 * 100,000,000 multiplications per pass.
	 */
	private final int dLoad1 = 100 ;
	private final int dLoad2 = 10000 ;

	private TestThread tester ;
	private JTable tbResult ;
	/**
	 * One timing in ms per trial; index i matches table row i, and 0 means that trial has not run.
	 */
	private int[] arResult ;
	/**
	 * Written by StopAction on the event thread and read by the worker thread in StartAction.run,
	 * hence volatile.
	 */
	private volatile boolean canLoop = true ;

	private JTextField tfLoad1 ;
	private JTextField tfLoad2 ;
	private JButton bStart ;
	private JButton bStop ;
	private JButton bClear ;
	private JButton bSet ;

	public static void main( String args[] ){
		new Initializer( "CPU Load Tester Initializer 1.0" ) ;
	}

	public Initializer( String str ){
		super( str ) ;

		Container pnMaster = getContentPane() ;
		pnMaster.setLayout( new BorderLayout( 4, 4 )) ;

		JPanel pnParts = new JPanel( new GridLayout( 2, 4, 4, 4 )) ;

		arResult = new int[10] ;

		String[] str1 = { "試行(回)", "時間(ms)" } ;
		tbResult = new JTable(
				new DefaultTableModel( str1, 10 )) ;
		JScrollPane scPane = new JScrollPane( tbResult ) ;

		for( int i = 0 ; i < 10 ; i ++ ){
			tbResult.setValueAt( String.valueOf( i + 1 ), i, 0 ) ;
			tbResult.setValueAt( "", i, 1 ) ;
			arResult[i] = 0 ;
		}
		(( DefaultTableCellRenderer )
			tbResult.getCellRenderer( 0, 0 )
		).setHorizontalAlignment( SwingConstants.CENTER ) ;
		// Keeps view columns at indices 0 and 1, which every setValueAt call here uses for trial
		// number and time.
		tbResult.getTableHeader().setReorderingAllowed( false ) ;
		tbResult.getColumnModel().getColumn( 0 ).setMaxWidth( 70 ) ;

		tfLoad1 = new JTextField( String.valueOf( dLoad1 )) ;
		tfLoad2 = new JTextField( String.valueOf( dLoad2 )) ;
		tfLoad1.setHorizontalAlignment( SwingConstants.RIGHT ) ;
		tfLoad2.setHorizontalAlignment( SwingConstants.RIGHT ) ;

		JLabel lbLoad1 = new JLabel( "Load 1", SwingConstants.CENTER ) ;
		JLabel lbLoad2 = new JLabel( "Load 2", SwingConstants.CENTER ) ;

		bStart = new JButton( new StartAction( this )) ;
		bStop = new JButton( new StopAction( this )) ;
		bClear = new JButton( new ClearAction( this )) ;
		bSet = new JButton( new SetAction( this )) ;

		// Button states: idle enables Start, a run enables Stop, and ten finished trials enable
		// Set.
		bStop.setEnabled( false ) ;
		bSet.setEnabled( false ) ;

		pnParts.add( bStart ) ;
		pnParts.add( bStop ) ;
		pnParts.add( bClear ) ;
		pnParts.add( bSet ) ;
		pnParts.add( lbLoad1 ) ;
		pnParts.add( tfLoad1 ) ;
		pnParts.add( lbLoad2 ) ;
		pnParts.add( tfLoad2 ) ;

		pnMaster.add( pnParts, BorderLayout.NORTH ) ;
		pnMaster.add( scPane, BorderLayout.CENTER ) ;

		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE ) ;
		setSize( SIZE ) ;
		setVisible( true ) ;
	}

	static class SetAction extends AbstractAction {

		private final Initializer owner ;

		public SetAction( Initializer owner ){
			this.owner = owner ;
			putValue( Action.NAME, "設定" ) ;
		}

		public void actionPerformed( ActionEvent evt ){
			int i, sum = 0 ;
			for( i = 0 ; i < 10 ; i ++ )
				sum += owner.arResult[i] ;

			// Reads the fields again, so values edited after the run are the ones used.
			int load1 = Integer.parseInt( owner.tfLoad1.getText()) ;
			int load2 = Integer.parseInt( owner.tfLoad2.getText()) ;
			// Sums the ten timings in ms. With load2 10000 and a sum of 5000, s2 is 10000 * 10000
			// / 5000 = 20000. The sum is never zero here, because Set is only enabled after all
			// ten runs finish without Stop.
			int s2 = ( int )( load2 * 10000L / sum ) ;

			try {
				// Writes two lines to the working directory, load1 then s2; on failure a dialog
				// shows the exception message.
				FileWriter file = new FileWriter( "init.txt" ) ;
				file.write( String.valueOf( load1 ) + "\n" ) ;
				file.write( String.valueOf( s2 ) + "\n" ) ;
				file.close() ;
			} catch( Exception exc ){
				JOptionPane.showMessageDialog( owner, "初期化ファイルを保存できませんでした。\n" + exc.getMessage()) ;
			}
		}
	}

	static class ClearAction extends AbstractAction {

		private final Initializer owner ;

		public ClearAction( Initializer owner ){
			this.owner = owner ;
			putValue( Action.NAME, "クリア" ) ;
		}

		public void actionPerformed( ActionEvent evt ){
			for( int i = 0 ; i < 10 ; i ++ ){
				owner.tbResult.setValueAt( String.valueOf( i + 1 ), i, 0 ) ;
				owner.tbResult.setValueAt( "", i, 1 ) ;
				owner.arResult[i] = 0 ;
			}
			// Set is disabled here so it never runs over the zeroed array.
			owner.bStart.setEnabled( true ) ;
			owner.bSet.setEnabled( false ) ;
		}
	}

	static class StopAction extends AbstractAction {

		private final Initializer owner ;

		public StopAction( Initializer owner ){
			this.owner = owner ;
			putValue( Action.NAME, "中止" ) ;
		}

		public void actionPerformed( ActionEvent evt ){
			// Only clears the flag; the trial in progress still completes, and the loop breaks
			// before the next one.
			owner.canLoop = false ;
		}
	}

	static class StartAction extends AbstractAction implements Runnable {

		private final Initializer owner ;

		public StartAction( Initializer owner ){
			this.owner = owner ;
			putValue( Action.NAME, "開始" ) ;
		}

		public void actionPerformed( ActionEvent evt ){
			// Runs the trials off the event thread so the window stays responsive and Stop can be
			// clicked.
			new Thread( this ).start() ;
		}

		public void run(){

			int load1 = Integer.parseInt( owner.tfLoad1.getText()) ;
			int load2 = Integer.parseInt( owner.tfLoad2.getText()) ;
			// Writes the parsed numbers back, so a field holding 0100 shows 100.
			owner.tfLoad1.setText( String.valueOf( load1 )) ;
			owner.tfLoad2.setText( String.valueOf( load2 )) ;

			owner.bStart.setEnabled( false ) ;
			owner.bStop.setEnabled( true ) ;
			// Reset so that a Stop from an earlier run does not end this one at once.
			owner.canLoop = true ;

			try{
				for( int i = 0 ; i < 10 ; i ++ ){

					if( owner.canLoop == false ) break ;

					// A new TestThread per trial, because a Thread can be started only once; join
					// waits so getTime reads the finished timing.
					owner.tester = new TestThread( load1, load2 ) ;
					owner.tester.setPriority( Thread.MAX_PRIORITY ) ;
					owner.tester.start() ;
					owner.tester.join() ;

					owner.arResult[i] = owner.tester.getTime() ;
					owner.tbResult.setValueAt(
							String.valueOf( owner.arResult[i] ), i, 1 ) ;
				}
			} catch( Exception e ){ }

			// canLoop is still true here when Stop was not clicked, so all ten rows hold timings.
			if( owner.canLoop ) owner.bSet.setEnabled( true ) ;
			else owner.bStart.setEnabled( true ) ;
			owner.bStop.setEnabled( false ) ;
		}
	}
}
