/*
 * Runs a loop that does busy work, calling compute over an array of load1 doubles load times, and
 * then sleeps. setLoad and setInterval derive those two values.
 */
package LoadTester.CPU;

public class LoadThread extends Thread{
	private int load1;
	private int load2;
	private LoadMethod lm;
	private volatile boolean loop = true;
	private volatile long sleep;
	private int per;
	private int interval;
	private volatile int load;

	public LoadThread(int d1,int d2){
		load1 = d1;
		load2 = d2;
		per = 0;
		interval = 100;
		sleep = 100;
		load = 0;
		lm = new LoadMethod();
	}
	
	public void setLoad(int s){
		per = s;
		// idle share of each interval is slept, busy share is spent in the load loop
		sleep = interval * (100 - per) / 100;
		// With interval 100, load2 1000 and per 70: load = 100·1000·70/100000 = 70 calls, and
		// sleep is 30 ms. The long cast keeps the product from overflowing int.
		load = (int)((long)interval * load2 * per / (10000 * 10));
	}
	
	public void setInterval(int i){
		interval = i;
		setLoad(per);
	}
	
	public void stopLoop(){
		loop = false;
	}
	
	public void run(){
		double[] data = new double[load1];
		try{
			while(loop){
				for(int i=0;i<load;i++){
					lm.compute(data);	
				}
				Thread.sleep(sleep);
			}
		}catch(Exception e){}
	}
}
