/*
 * Fills the array with random values from 0.5 to 1.5, then multiplies n² times.
 */
package LoadTester.CPU;

public class LoadMethod {

	public void compute( double[] a ){
		int i, j ;
		for( i = 0 ; i < a.length ; i ++ )
			a[i] = Math.random() + 0.5 ;
		for( i = 0 ; i < a.length ; i ++ )
			for( j = 0 ; j < a.length ; j ++ )
				a[i] *= a[j] ;
	}
}
