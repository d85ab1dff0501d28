import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * Build step: turns each text source NAME.txt (one string a line, "\n" for a line break) into
 * NAME.lang, the sequence of writeUTF strings that LangLoader reads in id order.
 */
public class LangFiles {
    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        out.mkdirs();
        for (File source : new File(args[0]).listFiles()) {
            String name = source.getName();
            if (!name.endsWith(".txt")) {
                continue;
            }
            List<String> lines = Files.readAllLines(source.toPath(), StandardCharsets.UTF_8);
            // Ids are positions in the file, so every language must hold the same 92 strings. A
            // count that is off stops the build instead of shifting every later text.
            if (lines.size() != 92) {
                throw new IllegalStateException(name + " has " + lines.size() + " strings, not 92");
            }
            try (DataOutputStream data = new DataOutputStream(new FileOutputStream(
                    new File(out, name.replace(".txt", ".lang"))))) {
                for (String line : lines) {
                    // The two characters backslash and n become a real line break. writeUTF
                    // refuses a string over 65535 encoded bytes.
                    data.writeUTF(line.replace("\\n", "\n"));
                }
            }
        }
    }
}
