package compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;

import modules.Bench;
import modules.ModulePEPE16;
import modules.ModulePEPE8;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Source programs compiled by the PEPE-16 processor module, as its "Check source" and "Load"
 * buttons do, and taken to the words its program blocks load into memory.
 */
class ProgramAssemblyTest {

    @TempDir
    Path dir;

    // A module needs the application's controller, which the main window creates.
    @BeforeAll
    static void openApplication() throws Exception {
        // Module constructors need the controller of the main window, so it is opened once for the
        // class.
        Bench.start();
    }

    // On the Swing thread, as from the buttons: an error dialog then shows without blocking the test.
    private CompiledProgram compile(String fileName, String source) throws Exception {
        File file = dir.resolve(fileName).toFile();
        Files.writeString(file.toPath(), source);
        // The module returns null when compilation fails.
        CompiledProgram program = Bench.edt(() -> new ModulePEPE16().compileProgramFile(file));
        assertNotNull(program);
        return program;
    }

    // The values loaded at each address, by the program blocks' own loader.
    private static Map<Integer, Integer> memory(CompiledProgram program) throws Exception {
        // A TreeMap lists addresses in order when an assertion fails.
        Map<Integer, Integer> memory = new TreeMap<>();
        for (ProgramBlock block : program.getProgramBlocksArray()) {
            block.initLoadItemIterator();
            // loadNextItem returns false once the block is exhausted; the loop body is empty.
            while (block.loadNextItem((address, initValue, value, nItemParts, itemType, sourceBlockStart) -> {
                if (initValue) {
                    // Masking to 16 bits makes negative words compare as unsigned, so WORD -2
                    // becomes 0xFFFE.
                    memory.put(address, value & 0xFFFF);
                }
            })) {
            }
        }
        return memory;
    }

    @Test
    void assemblesAProgramToItsWords() throws Exception {
        CompiledProgram program = compile("count.asm", String.join("\n",
                "; a label used before it is defined takes a 4-byte MOV; words are aligned",
                "        PLACE 0",
                "start:  MOV  R1, 5",
                "        MOV  R2, table",
                "        MOV  R3, [R2]",
                "        JNZ  start",
                "        JMP  end",
                "bytes:  BYTE 7",
                "table:  WORD -2",
                "end:    JMP  end"));

        // The offsets count words from the next instruction. JNZ at 0x08 holds 0xFB (-5), landing
        // on 0x08 + 2 - 10 = 0x00. JMP at 0x0A holds 2, landing on 0x0A + 2 + 4 = 0x10. The table
        // word is aligned to 0x0E after the BYTE at 0x0C.
        assertEquals(Map.of(0x00, 0xC105, 0x02, 0xC20E, 0x04, 0xD200, 0x06, 0x7320, 0x08, 0x11FB, 0x0A, 0x2002,
                0x0C, 0x07, 0x0E, 0xFFFE, 0x10, 0x2FFF), memory(program));
    }

    @Test
    void farJumpsOfACProgramReachTheirLabels() throws Exception {
        // 200 copies of each statement take the bodies beyond the reach of an 8-bit offset.
        String body = "        x = x + 3;\n".repeat(200);
        CompiledProgram program = compile("far.c",
                "int x;\nint main(void) {\n    if (x) {\n" + body + "    }\n    while (x) {\n" + body + "    }\n    return x;\n}\n");

        // The conditional jumps over the bodies are too far for 8 bits: each becomes the opposite
        // jump over a long JMP, which must land on its label.
        memory(program).forEach((address, word) -> {
            // Words whose top 4 bits are 2 are the long JMP with a 12-bit offset, like 0x2002 in
            // the first program.
            if (word >>> 12 == 2) {
                // Shifting left 20 and back sign-extends the low 12 bits, so 0xFFF is -1. The
                // target is address + 2 + 2 * offset.
                assertNotNull(program.getLabelByAddress(address + 2 + 2 * (word << 20 >> 20)), Integer.toHexString(address));
            }
        });
    }

    @Test
    void binaryCodeFileLoadsTheSameProgram() throws Exception {
        // A PEPE-8 instruction has 12 bits, more than the 8-bit words of its processor
        ModulePEPE8 processor = new ModulePEPE8();
        File source = dir.resolve("store.asm").toFile();
        Files.writeString(source.toPath(), " LD 5\n ST [10H]\nend: JMP end\n");
        CompiledProgram program = Bench.edt(() -> processor.compileProgramFile(source));
        File binaryCode = dir.resolve("store.cod").toFile();
        JsonGenerator jGen = new JsonFactory().createGenerator(binaryCode, JsonEncoding.UTF8);
        program.save(jGen);
        // The generator must be closed before reading, so the file is complete.
        jGen.close();

        SJsonParser parser = new SJsonParser(binaryCode);
        assertEquals(memory(program), memory(new CompiledProgram(processor, parser)));
        parser.close();
    }

    @Test
    void binaryCodeFileOfACProgramKeepsItsMainAddress() throws Exception {
        CompiledProgram program = compile("two.c", "int f(void) {\n    return 1;\n}\nint main(void) {\n    return f();\n}\n");
        File binaryCode = dir.resolve("two.cod").toFile();
        JsonGenerator jGen = new JsonFactory().createGenerator(binaryCode, JsonEncoding.UTF8);
        program.save(jGen);
        jGen.close();

        SJsonParser parser = new SJsonParser(binaryCode);
        CompiledProgram loaded = new CompiledProgram(new ModulePEPE16(), parser);
        parser.close();
        // f comes first, so main is not at 0. Equal addresses therefore show the saved value was
        // read back, not a default 0.
        assertNotEquals(0, program.getMainFunctionAddress());
        assertEquals(program.getMainFunctionAddress(), loaded.getMainFunctionAddress());
    }

    @Test
    void pepe8JumpsToALabelPastAddress127() throws Exception {
        File source = dir.resolve("long.asm").toFile();
        // With 127 NOPs after the first JMP, end lies past address 127.
        Files.writeString(source.toPath(), " JMP end\n" + " NOP\n".repeat(127) + "end: JMP end\n");
        CompiledProgram program = Bench.edt(() -> new ModulePEPE8().compileProgramFile(source));
        assertNotNull(program);
        // The expected value is wider than 8 bits, so it matches only if the whole 12-bit
        // instruction is loaded.
        assertEquals(0xB80, memory(program).get(0));
    }
}
