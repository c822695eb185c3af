/*
 * Runs a C source through lexing, parsing into an AST, type checking and assembly writing in
 * memory, then hands the assembly bytes to the shared PEPE-16 assembler with far-jump fixing
 * turned on. Any CompilationError thrown on the way is caught once, shown in an error dialog, and
 * ends the call with null, so nothing reaches the assembler. This includes syntax errors, which
 * the listener turns into exceptions. Otherwise the assembler's result is returned as it is.
 */
package compiler.c;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.assembly.pepe16.Pepe16Assembler;
import compiler.c.antlr4.CLexer;
import compiler.c.antlr4.CParser;
import compiler.c.ast.ProgramNode;

import core.AbstractGui;
import core.ModuleProcessor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Compiles a C program to PEPE-16 assembly (parse, type check, write assembly) and assembles it.
 * The assembly carries CLINE directives that tie the code to the C source lines.
 */
public class CCompiler implements ICompiler {
    private Pepe16Assembler assembler;

    public CCompiler(Pepe16Assembler assembler) {
        this.assembler = assembler;
    }

    @Override
    public SourceLanguages getCompilerLanguage() {
        return SourceLanguages.C_LANGUAGE;
    }

    @Override
    public CompiledProgram parsingFile(String fileName, InputStream stream, ModuleProcessor processor,
                                       CompiledProgram compiledProgram) throws IOException {
        // The source is decoded with the encoding recorded in the compiled program, and the same
        // charset later encodes the generated assembly.
        Charset charset = Charset.forName(compiledProgram.getSourceTextEncoding());
        byte[] assembly;

        try {
            CLexer lexer = new CLexer(CharStreams.fromStream(stream, charset));
            CParser parser = new CParser(new CommonTokenStream(lexer));
            // The first syntax error stops the compilation.
            BaseErrorListener errorListener = new BaseErrorListener() {
                @Override
                public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
                                        int charPositionInLine, String msg, RecognitionException e) {
                    throw new CompilationError(msg, null, line);
                }
            };
            // The default listeners are removed so that ANTLR does not print errors to the console
            // and only the throwing listener sees them. The lexer gets this listener too, so a bad
            // character also stops the compilation.
            lexer.removeErrorListeners();
            lexer.addErrorListener(errorListener);
            parser.removeErrorListeners();
            parser.addErrorListener(errorListener);

            ProgramNode program = (ProgramNode) new ASTBuilder().visit(parser.compilationUnit());
            TypeChecker checker = new TypeChecker();
            if (program != null) {
                checker.visit(program);
            }
            // The start-up code calls main.
            if (!checker.isMainFunctionDefined()) {
                throw new CompilationError("The function main is not defined", null);
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new AsmWriter(out).visit(program);
            // The assembly is written in the platform's charset and the assembler reads it in the
            // charset of the source.
            assembly = out.toString().getBytes(charset);
        } catch (CompilationError error) {
            // A start line of 0 or less means no line is known, so the "line N: " prefix is left
            // out.
            String line = error.getStartLine() > 0 ? "line " + error.getStartLine() + ": " : "";
            AbstractGui.showErrorMessage("In file - " + fileName + ":\n" + line + error.getMessage() + "\n"
                    + error.getSnippet(), "Compilation Error");
            return null;
        }

        // This turns on the assembler's expanding pass, which replaces jumps too far for their
        // displacement. The C code generator may emit such jumps.
        assembler.fixJumpTooFar(true);
        return assembler.parseFile(fileName, new ByteArrayInputStream(assembly), processor, compiledProgram);
    }
}
