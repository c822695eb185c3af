/*
 * The C dialect of the PEPE-16 compiler: types void, char, short and int, pointers, arrays and
 * functions, const and static; no preprocessor. "#pragma" lines mark interrupt and process
 * functions, LOCK variables, YIELD and WAIT points and the program placement, and "asm { ... }"
 * holds PEPE-16 assembly.
 */
grammar C;

@parser::header {
import java.math.BigInteger;
}

@parser::members {
    /** Reads an integer constant; Integer.MAX_VALUE marks one that does not fit 16 bits. */
    private static int toInt(String text) {
        BigInteger value;
        if (text.startsWith("0x") || text.startsWith("0X")) {
            value = new BigInteger(text.substring(2), 16);
        } else if (text.startsWith("0") && text.length() > 1) {
            value = new BigInteger(text.substring(1), 8);
        } else {
            value = new BigInteger(text);
        }
        return value.compareTo(BigInteger.valueOf(0xFFFF)) > 0 ? Integer.MAX_VALUE : value.intValue();
    }

    /** Replaces the escape sequences of a character or string literal by the characters they stand for. */
    private static String unescape(String text) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                result.append(c);
                continue;
            }
            c = text.charAt(++i);
            int end = i + 1;
            if (c == 'x') {
                while (end < text.length() && Character.digit(text.charAt(end), 16) >= 0) {
                    end++;
                }
                result.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
            } else if (c >= '0' && c <= '7') {
                while (end < text.length() && end < i + 3 && text.charAt(end) >= '0' && text.charAt(end) <= '7') {
                    end++;
                }
                result.append((char) Integer.parseInt(text.substring(i, end), 8));
            } else {
                int simple = "abfnrtv".indexOf(c);
                result.append(simple < 0 ? c : "\007\b\f\n\r\t\013".charAt(simple));
            }
            i = end - 1;
        }
        return result.toString();
    }
}

@lexer::members {
    /** Set by '#', so that the words after it are read as pragma keywords and not as identifiers. */
    private boolean pragma = false;
}

compilationUnit : translationUnit? EOF ;

// Expressions

primaryExpression
    : Identifier #PrimaryExpressionIdentifier
    | constant #PrimaryExpressionConstant
    | stringLiteral+ #PrimaryExpressionString
    | '(' expression ')' #PrimaryExpressionParen
    ;

postfixExpression
    : primaryExpression #PostfixExpressionDefault
    | postfixExpression '[' expression ']' #PostfixExpressionIndex
    | postfixExpression '(' argumentExpressionList? ')' #PostfixExpressionCalling
    | postfixExpression '++' #PostfixExpressionIncrement
    | postfixExpression '--' #PostfixExpressionDecrement
    ;

argumentExpressionList : assignmentExpression (',' assignmentExpression)* ;

unaryExpression
    : postfixExpression #UnaryExpressionDefault
    | '++' unaryExpression #UnaryExpressionIncrement
    | '--' unaryExpression #UnaryExpressionDecrement
    | unaryOperator castExpression #UnaryExpressionOperator
    | 'sizeof' unaryExpression #UnaryExpressionSizeofExpr
    | 'sizeof' '(' typeName ')' #UnaryExpressionSizeofType
    ;

unaryOperator : '&' | '*' | '+' | '-' | '~' | '!' ;

castExpression
    : '(' typeName ')' castExpression
    | unaryExpression
    ;

multiplicativeExpression
    : castExpression
    | multiplicativeExpression op=('*' | '/' | '%') castExpression
    ;

additiveExpression
    : multiplicativeExpression
    | additiveExpression op=('+' | '-') multiplicativeExpression
    ;

shiftExpression
    : additiveExpression
    | shiftExpression op=('<<' | '>>') additiveExpression
    ;

relationalExpression
    : shiftExpression
    | relationalExpression op=('<' | '>' | '<=' | '>=') shiftExpression
    ;

equalityExpression
    : relationalExpression
    | equalityExpression op=('==' | '!=') relationalExpression
    ;

andExpression
    : equalityExpression
    | andExpression '&' equalityExpression
    ;

exclusiveOrExpression
    : andExpression
    | exclusiveOrExpression '^' andExpression
    ;

inclusiveOrExpression
    : exclusiveOrExpression
    | inclusiveOrExpression '|' exclusiveOrExpression
    ;

logicalAndExpression
    : inclusiveOrExpression
    | logicalAndExpression '&&' inclusiveOrExpression
    ;

logicalOrExpression
    : logicalAndExpression
    | logicalOrExpression '||' logicalAndExpression
    ;

conditionalExpression : logicalOrExpression ('?' expression Colon conditionalExpression)? ;

assignmentExpression
    : conditionalExpression
    | unaryExpression assignmentOperator assignmentExpression
    ;

assignmentOperator : '=' | '*=' | '/=' | '%=' | '+=' | '-=' | '<<=' | '>>=' | '&=' | '^=' | '|=' ;

expression
    : assignmentExpression
    | expression ',' assignmentExpression
    ;

constantExpression : conditionalExpression ;

// Declarations

declaration : pragmaLock? declarationSpecifiers initDeclaratorList? ';' ;

declarationSpecifiers : (storageClassSpecifier | typeSpecifier | typeQualifier)+ ;

storageClassSpecifier : 'static' ;

typeSpecifier : 'void' | 'char' | 'short' | 'int' ;

typeQualifier : 'const' ;

initDeclaratorList : initDeclarator (',' initDeclarator)* ;

initDeclarator : declarator ('=' initializer)? ;

declarator : pointer? directDeclarator ;

directDeclarator
    : Identifier #DirectDeclaratorIdentifier
    | '(' declarator ')' #DirectDeclaratorParen
    | directDeclarator '[' constantExpression? ']' #DirectDeclaratorArray
    | directDeclarator '(' 'void' ')' #DirectDeclaratorFunction
    | directDeclarator '(' parameterList? ')' #DirectDeclaratorFunction
    ;

pointer : '*' typeQualifierList? pointer? ;

typeQualifierList : typeQualifier+ ;

parameterList : parameterDeclaration (',' parameterDeclaration)* ;

parameterDeclaration
    : declarationSpecifiers declarator
    | declarationSpecifiers abstractDeclarator?
    ;

typeName : specifierQualifierList abstractDeclarator? ;

specifierQualifierList : (typeSpecifier | typeQualifier)+ ;

abstractDeclarator
    : pointer
    | pointer? directAbstractDeclarator
    ;

directAbstractDeclarator
    : '(' abstractDeclarator ')' #DirectAbstractDeclaratorParen
    | '[' constantExpression? ']' #DirectAbstractDeclaratorArrayEnd
    | '(' parameterList? ')' #DirectAbstractDeclaratorFunctionEnd
    | directAbstractDeclarator '[' constantExpression? ']' #DirectAbstractDeclaratorArray
    | directAbstractDeclarator '(' parameterList? ')' #DirectAbstractDeclaratorFunction
    ;

initializer
    : assignmentExpression #InitializerExpr
    | '{' initializerList ','? '}' #InitializerListed
    ;

initializerList : initializer (',' initializer)* ;

// Statements

statement
    : labeledStatement
    | compoundStatement
    | expressionStatement
    | selectionStatement
    | iterationStatement
    | jumpStatement
    | asmStatement
    ;

asmStatement : AsmBlock ;

labeledStatement
    : Identifier Colon statement #LabeledStatementLabel
    | 'case' constantExpression Colon statement #LabeledStatementCase
    | 'default' Colon statement #LabeledStatementDefault
    ;

// Declarations come before statements in a block, as in C89.
compoundStatement : '{' declarationList? statementList? '}' ;

declarationList : declaration+ ;

statementList : yieldingStatement+ ;

yieldingStatement : (pragmaYield | pragmaWait)? statement ;

expressionStatement : expression? ';' ;

selectionStatement
    : If '(' expression RightParen statement ('else' statement)? #SelectionStatementIf
    | Switch '(' expression RightParen statement #SelectionStatementSwitch
    ;

iterationStatement
    : While '(' expression RightParen statement #SelectionStatementWhile
    | 'do' statement While '(' expression RightParen ';' #SelectionStatementDoWhile
    | For '(' expression? ';' expression? ';' expression? RightParen statement #SelectionStatementFor
    ;

jumpStatement
    : 'goto' Identifier ';' #JumpStatementGoto
    | 'continue' ';' #JumpStatementContinue
    | 'break' ';' #JumpStatementBreak
    | 'return' expression? ';' #JumpStatementReturn
    ;

translationUnit : externalDeclaration+ ;

externalDeclaration
    : functionDefinition
    | declaration
    | pragmaDirective
    | ';'
    ;

functionDefinition : (pragmaInterrupt | pragmaProcess)? declarationSpecifiers declarator compoundStatement ;

// Pragmas

pragmaDirective returns [int value]
    : Hash Pragma (Place | StackInit | StackSize) minus='-'? constant
      {$value = ($minus == null || $constant.value == Integer.MAX_VALUE) ? $constant.value : -$constant.value;}
    ;

pragmaInterrupt returns [int value] : Hash Pragma Interrupt constant {$value = $constant.value;} ;

pragmaProcess : Hash Pragma Process ('(' constantExpression processStackSizeExpression? ')')? ;

processStackSizeExpression : ',' constantExpression ;

pragmaYield : Hash Pragma Yield ;

pragmaWait : Hash Pragma Wait ;

pragmaLock : Hash Pragma Lock ;

// Literals

constant returns [int value]
    : IntegerConstant {$value = toInt($IntegerConstant.text);}
    | CharacterConstant {$value = unescape($CharacterConstant.text.substring(1, $CharacterConstant.text.length() - 1)).charAt(0);}
    ;

stringLiteral returns [String content]
    : StringLiteral {$content = unescape($StringLiteral.text.substring(1, $StringLiteral.text.length() - 1));}
    ;

// The whole asm block is one token, so that its text keeps the line ends and spaces of the assembly.
AsmBlock : 'asm' [ \t\r\n]* '{' ~'}'* '}' ;

Hash : '#' {pragma = true;} ;
Pragma : 'pragma' {pragma}? ;
Place : 'PLACE' {pragma}? {pragma = false;} ;
StackInit : 'STACK_INIT' {pragma}? {pragma = false;} ;
StackSize : 'STACK_SIZE' {pragma}? {pragma = false;} ;
Interrupt : 'INTERRUPT' {pragma}? {pragma = false;} ;
Process : 'PROCESS' {pragma}? {pragma = false;} ;
Yield : 'YIELD' {pragma}? {pragma = false;} ;
Wait : 'WAIT' {pragma}? {pragma = false;} ;
Lock : 'LOCK' {pragma}? {pragma = false;} ;

If : 'if' ;
Switch : 'switch' ;
While : 'while' ;
For : 'for' ;
RightParen : ')' ;
Colon : ':' ;

Identifier : [a-zA-Z_] [a-zA-Z0-9_]* ;

IntegerConstant : [1-9] [0-9]* | '0' [0-7]* | '0' [xX] [0-9a-fA-F]+ ;
CharacterConstant : '\'' (~['\\\r\n] | Escape) '\'' ;
StringLiteral : '"' (~["\\\r\n] | Escape)* '"' ;
fragment Escape : '\\' (['"?abfnrtv\\] | [0-7] [0-7]? [0-7]? | 'x' [0-9a-fA-F]+) ;

BlockComment : '/*' .*? '*/' -> skip ;
LineComment : '//' ~[\r\n]* -> skip ;
Whitespace : [ \t\r\n]+ -> skip ;
