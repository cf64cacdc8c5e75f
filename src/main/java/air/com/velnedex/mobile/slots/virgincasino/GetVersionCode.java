/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.velnedex.mobile.slots.virgincasino;

public class GetVersionCode {
	public static void main(String[] args) {
		String version = "5.22.0";
		System.out.println(version);
	}
}
