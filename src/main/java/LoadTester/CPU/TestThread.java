/*
 * Times a CPU workload on its own thread: twice it sleeps 100 ms, then calls compute load2 times
 * on a load1-length array, keeping only the second pass's elapsed ms, which getTime returns.
 */
package LoadTester.CPU;

public class TestThread extends Thread {

	private final long sleep = 100 ;
	private LoadMethod lm = new LoadMethod() ;
	private int load1, load2 ;
	private long time ;

	public TestThread( int load1, int load2 ){
		setLoad( load1, load2 ) ;
		time = 0 ;
	}

	public void setLoad( int load1, int load2 ){
		this.load1 = load1 ;
		this.load2 = load2 ;
	}

	public int getTime(){
		return ( int )time ;
	}

	public void run(){
		double a[] = new double[ load1 ] ;

		try {
			for( int i = 0 ; i < 2 ; i ++ ){
				sleep( sleep ) ;
				long temp = System.currentTimeMillis() ;
				for( int j = 0 ; j < load2 ; j ++ )
					lm.compute( a ) ;
				time = System.currentTimeMillis() - temp ;
			}
		} catch( Exception e ){ }
	}
}
