/*
 * Builds an ffmpeg argument list in call order. addArg returns the builder for chaining, toArray
 * gives the arguments alone, and toString prefixes "ffmpeg" for display.
 */
package unnamed;

import java.util.ArrayList;

public class FfmpegCommand {

	private ArrayList<String> args;
	
	public FfmpegCommand() {
		args = new ArrayList<String>();
	}
	
	public FfmpegCommand addArg(String value) {
		args.add(value);
		return this;
	}
	
	public String[] toArray() {
		return args.toArray(new String[args.size()]);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ffmpeg");
		
		for (String s : args) {
			sb.append(" ");
			sb.append(s);
		}
		
		return sb.toString();
	}
}
