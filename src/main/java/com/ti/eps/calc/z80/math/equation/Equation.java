package com.ti.eps.calc.z80.math.equation;

import com.ti.eps.calc.dbus.DBUSDeviceCode;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.MathNumber;
import com.ti.eps.calc.math.equation.EquationHandler;
import com.ti.eps.calc.math.equation.FractionEquationIterator;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Represents an equation using the z80 math equation engine.
 */
public class Equation extends EquationHandler {
	private static final Logger logger = Logger.getLogger(Equation.class.getName());	

	private Object equation;
	private String errorString;
	private EquationParser parser;
	private ASTStart startNode;
	private EquationEvaluateVisitor evaluateVisitor;
	private EquationDumpVisitor dumpVisitor;
	private EquationTextVisitor textVisitor;
	private EquationFractionTextVisitor fractionVisitor;
	private String stringVal;
	private boolean isEmpty;	

    public Equation(InputStream in)
    {
        equation = new String();
        isEmpty = false;
        parseEquation(in);
    }

    /**
     * A parse, token or read failure leaves parseError set and errorString holding the message.
     * startNode and the visitors may then be unset, so every caller checks isValid() first.
     */
    private void parseEquation(InputStream in)
    {
        try {
        	// Emptiness is judged only by what available() reports before reading. Parsing still
        	// goes ahead, so an empty stream can end up both empty and valid or empty and invalid.
        	if (in.available() == 0) {
        		this.isEmpty = true;
        	}

        	BufferedReader reader = new BufferedReader(new BinaryStreamReader(in));        	

            parser = new EquationParser(reader);
            startNode = parser.start();
            evaluateVisitor = new EquationEvaluateVisitor();
            dumpVisitor = new EquationDumpVisitor();
            textVisitor = new EquationTextVisitor();
            fractionVisitor = new EquationFractionTextVisitor();

            // The text form is built eagerly here, so getAsString() only has to call toString() on
            // it.
            equation = startNode.jjtAccept(textVisitor, null);
            this.parseError = false;
        } catch (ParseException par_exc) {
            this.parseError = true;
            errorString = par_exc.getLocalizedMessage();
        } catch (TokenMgrError tok_exc) {
        	this.parseError = true;
            errorString = tok_exc.getLocalizedMessage();
		} catch (IOException e) {
			this.parseError = true;
            errorString = e.getLocalizedMessage();
		}
    }
    
    /**
     * Return true if data handled by this handler represents an empty equation or matrix.  False, otherwise.
     * @return  True if data handled by this equation handler is an empty equation or matrix.  False if the
     *          data is mathematical data.
     */
    public boolean isEmpty() {
    	return this.isEmpty;
    }

    /**
     * Convert equation to a string that can be displayed to the user in a text view.
     *
     * @return The equation as rendered by the text visitor, or the parse error message if invalid
     */
    public String getAsString()
    {
    	// stringVal caches the text form. evaluate() clears it, and the next call rebuilds it from
    	// the text made at parse time.
    	if (stringVal != null) {
    		return stringVal;
    	}
    	
    	// An empty equation shows as an empty string even if its parse failed, because this check
    	// comes before the validity check.
    	if (isEmpty()) {
    		return "";
    	}
    	
    	if (!isValid()) {
    		return errorString;
    	}

    	this.stringVal = equation.toString();    	
    	
        return stringVal;
    }
    
    /**
     * Return a fraction equation iterator built from the fraction text of this equation.
     * @return the iterator, or null if the equation is not valid
     */
    public FractionEquationIterator fractionIterator() {
    	if (!isValid()) {
    		return null;
    	}
    	
    	// A null result from the fraction visitor still yields an iterator, built over an empty
    	// string, so callers get null only when the equation is invalid.
    	Object data = startNode.jjtAccept(fractionVisitor, null);
    	
    	if (data != null) {
    		return new FractionEquationIterator(data.toString());
    	} else {
    		return new FractionEquationIterator("");
    	}
    }

    /**
     * Conversion to a calculator's native expression form is not supported by this equation;
     * this method always throws.
     * 
     * @param deviceId  Device Code indicating which target device to return data for.
     * @return never returns normally.
     */
    public byte[] getAsNative(DBUSDeviceCode deviceId) throws IllegalArgumentException {
    	// Every device code is rejected, including null, which shows as "null" in the message.
    	throw new IllegalArgumentException("Unsupported device type " + deviceId);
    }

    /**
     * Only valid equations can be dumped. After a failed parse startNode may be null.
     */
    String dump() {
    	return startNode.jjtAccept(dumpVisitor, null).toString();
    }


    /**
     * Evaluates the tree against symTable under mathContext and records whether the result is
     * continuous. The order of checks means an empty equation reports "empty" even when it is also
     * invalid.
     */
    public Number evaluate(Map<String, Object> symTable, MathContext mathContext)
    {
    	if (this.isEmpty()) {
            throw new java.lang.IllegalStateException("Equation is empty");    		
    	}
    	
    	if (!this.isValid()) {
            throw new java.lang.IllegalStateException("Equation was not recognized");    		
    	}

        // The visitor is shared across calls, so the table and context must be set again on each
        // evaluation before visiting.
        evaluateVisitor.setSymbolTable(symTable);
        evaluateVisitor.setMathContext(mathContext);

        this.stringVal = null;  // clear the string conversion cache
        
        ResultData data = (ResultData) startNode.jjtAccept(evaluateVisitor, null);
        Object result = data.result;
        // isContinuous is a Boolean that may be null, and the visitor can clear it. It is copied
        // before finishing so that the infinity/NaN checks below can only force it to FALSE.
        this.isContinuous = data.isContinuous;
        
        if (result instanceof Number) {
        	Number retval = ((Number)result);

        	// Finish the computation on the current math engine.
        	retval = mathContext.getMathEngine().finishEvaluation(retval, mathContext);
        	
        	// An infinite or NaN result, from either a double or the engine's own number type,
        	// always marks the result as not continuous.
        	if (retval instanceof Double) {
        		Double testNumber = (Double)retval;
        		
        		if (testNumber.isInfinite() || testNumber.isNaN() ) {
        			this.isContinuous = Boolean.FALSE;
        		}
        	} else if (retval instanceof MathNumber) {
        		MathNumber testNumber = (MathNumber)retval;
        		
        		if (testNumber.isInfinite() || testNumber.isNaN() ) {
        			this.isContinuous = Boolean.FALSE;
        		}
        	}
        	
            return retval;
        }
        // A non-Number result is reparsed from its text. Text that is not numeric throws
        // NumberFormatException.
        return new Double(result.toString());
    }
}
