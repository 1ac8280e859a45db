import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runs an external program (here ImageMagick's identify, mogrify and convert) and keeps what it
 * printed on standard output. What it prints on standard error reaches the console.
 */
public class ExternalCommand {
	
	private String input = "";
	
	//the program and each file are whole arguments, so their paths may hold spaces; the options are split on white space
	public void runCommand(String program, String options, String... files) throws IOException {
		ArrayList<String> command = new ArrayList<String>();
		command.add(program);
		if(!options.isBlank()) {
			command.addAll(Arrays.asList(options.trim().split("\\s+")));
		}
		command.addAll(Arrays.asList(files));
		ProcessBuilder pb = new ProcessBuilder(command);
		// Standard error has no pipe left to drain, so only standard output has to be read.
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		
		Process process = pb.start();
		// Output is read to the end before waitFor(), so the child cannot block on a full output
		// pipe.
		input = new String(process.getInputStream().readAllBytes());
		
		try {
			process.waitFor();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	//the standard output of the last command
	public String getInput() {
		return input;
	}
}
