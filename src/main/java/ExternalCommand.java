import java.io.IOException;

/**
 * Runs an external program (here ImageMagick's identify, mogrify and convert) and keeps what it
 * printed on standard output. What it prints on standard error reaches the console.
 */
public class ExternalCommand {
	
	private String input = "";
	
	//the command line is split on white space, as Runtime.exec(String) does; nothing is quoted
	public void runCommand(String command) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(command.trim().split("\\s+"));
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		
		Process process = pb.start();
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
