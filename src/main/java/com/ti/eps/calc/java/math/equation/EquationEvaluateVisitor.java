package com.ti.eps.calc.java.math.equation;

import com.ti.eps.calc.java.math.JavaMathContext;
import com.ti.eps.calc.math.MathContext;
import com.ti.eps.calc.math.equation.ResultData;

import java.io.StringReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class traverses the tree and calculates the value of the equation it
 * represents.
 * 
 * 
 */

public class EquationEvaluateVisitor implements EquationParserVisitor
{
    /**
     * @see Logger
     */
    private static final Logger LOGGER = 
        Logger.getLogger("EquationEvaluateVisitor");

    
    /**
     * Internal token separating the whole part of a mixed fraction.
     */
    private static final String TOK_UNIT = "\u2423";

    /**
     * Internal token used to indicate a fraction numerator/denominator
     * boundary.
     */
    private static final String TOK_FRACTION = "\uf01e";

    /** Stands in the symbol table for a variable while its own equation text is evaluated. */
    private static final Object EVALUATING = new Object();

    /** symbol table for identifiers. */
    private Map<String, Object> symtab = new Hashtable<String, Object>();
    
    /** MathContext used for evaluation. */
    private MathContext mathContext = JavaMathContext.getInstance();
    
    /**
     * Get the value for an identifier. If the value is not a number, an
     * equation string or a ResultData, throw an exception.
     * @param identifier the identifier to get
     * @return a ResultData containing the value for identifier.
     */
    private ResultData getValue (String identifier) 
    {
        // Looks up an identifier; a number is returned as is, a string is parsed and evaluated as
        // an equation, and a ResultData is returned itself. Anything else, including an absent
        // name, throws IllegalArgumentException.
        ResultData data = new ResultData();
        
        Object symvalue = this.symtab.get (identifier);
        if (symvalue instanceof Number) 
        {
            data.result = symvalue;
        } 
        else if (symvalue instanceof String)  
        {        
            String s = (String)symvalue;
        
            // Parse the equation and evaluate the value            
            Equation eqn = new Equation (new StringReader (s));  
            // The nested equation is evaluated against the same symbol table, so it may refer to
            // other variables. Meanwhile the name stands for EVALUATING there, so text that leads
            // back to it, such as "2*x" for x or x and y defined by each other, is refused below.
            this.symtab.put (identifier, EVALUATING);
            Number result;
            try
            {
                result = eqn.evaluate (this.symtab, this.mathContext);
            }
            finally
            {
                this.symtab.put (identifier, s);
            }
          
            data.result = result;
            // The symbol table now holds the number itself, so later lookups skip parsing; this
            // changes the caller's map.
            data.isContinuous = eqn.isContinuous();

            //store the value back
            this.symtab.put (identifier, result);
        } 
        else if (symvalue instanceof ResultData)
        {
            // The stored ResultData object itself is returned and then filled in by the caller's
            // node, so the table entry is changed.
            data = (ResultData)symvalue;
        }
        else if (symvalue == EVALUATING)
        {
            throw new IllegalArgumentException ("Can't define variable in terms of itself.");
        }
        else 
        {
            throw new IllegalArgumentException ("Variable " + identifier + " is not a number or a string representation of an equation."); 
        }
        
        return data;
    }
    
    /**
     * Set the table of variables that this class use.
     * @param h a Map containing the variable name, value pairs.
     */
    public void setSymbolTable (Map<String, Object> h) 
    {
        // The map is used directly and written to by getValue, not copied.
        this.symtab = h;
    }
    
    /**
     * Set the MathContext used for evaluation.
     * 
     * @param mc MathContext used for evaluation.
     */
    public void setMathContext (MathContext mc)
    {
        mathContext = mc;
    }
    
    /********************************************************************
     * Visitor methods
     *******************************************************************/
    
    /**
     * Default visitor method. This method will be called if the node in the
     * tree does not implement its own visit method in its subclass.
     * Should never be called, subclass must be buggy if it is.
     * @param node a SimpleNode in the equation tree.
     * @param data an ignored context object.
     * @return data is returned unchanged.
     */
    public Object visit (SimpleNode node, Object data) 
    {
        LOGGER.log (Level.FINER, node + ": acceptor not implemented in subclass?" );
        
        return data;
    }

    /**
     * Starting node for the tree. Evaluate the children and return the
     * value of equation.
     * @param node a ASTStart in the equation tree.
     * @param data an ignored context object.
     * @return a ResultData containing the value of the equation tree.
     */
    public Object visit (ASTStart node, Object data) 
    {
        // An empty tree evaluates to 0.
        ResultData resultData = new ResultData();
        if (node.jjtGetNumChildren () > 0)
        {
            // A fresh ResultData is handed down, and every child node writes its result into this
            // same object.
            resultData = (ResultData)node.jjtGetChild (0).jjtAccept (this, resultData);
        }
        else
        {
            resultData.result = 0;
        }
        
        return resultData;
    }
    
    /**
     * Addition. Evaluate the children and return the
     * addition of the children values.
     * @param node a ASTAdd in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the result of the addition of 
     *         values of the children of node.
     */
    public Object visit (final ASTAdd node, Object data) 
    {        
        // Both children fill the same ResultData, so each child's value is read out into a local
        // before the next child overwrites result.
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        Number c1val = 
            (Number)((ResultData)node.jjtGetChild (1).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().add (c0val, c1val, this.mathContext); 
        
        return resultData;
    }
    
    /**
     * Subtraction. Evaluate the children and return the
     * difference of children.
     * @param node a ASTSubtract in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the result of subtracting the second
     *         child from the first.
     */
    public Object visit (final ASTSubtract node, Object data) 
    {
        ResultData resultData = (ResultData)data;

        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        Number c1val = 
            (Number)((ResultData)node.jjtGetChild (1).jjtAccept (this, resultData)).result;
        
        resultData.result = mathContext.getMathEngine().subtract (c0val, c1val, this.mathContext);
                
        return resultData;
    }

    /**
     * Multiplication. Evaluate the children and return the
     * product of children.
     * @param node a ASTMult in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the result of multiplying the children.
     */
    public Object visit (final ASTMult node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        Number c1val = 
            (Number)((ResultData)node.jjtGetChild (1).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().mult (c0val, c1val, this.mathContext);
        
        return resultData;
    }

    /**
     * Division. Evaluate the children and return the
     * quotient of two children.
     * @param node a ASTDiv in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the result of dividing the first 
     *         child by the second.
     */
    public Object visit (final ASTDiv node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        Number c1val = 
            (Number)((ResultData)node.jjtGetChild (1).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().divide (c0val, c1val, this.mathContext);                        
        // Division may be discontinuous, so a known-continuous flag becomes unknown (null); a
        // false flag stays false. The same rule is used in the other visitors below.
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                
        return resultData;
    }

    /**
     * Return the value of identifier.
     * @param node a ASTIdentifier in the equation tree.
     * @param data an ignored context object.
     * @return a ResultData containing the value of the identifier.
     */
    public Object visit (final ASTIdentifier node, Object data) 
    {
        return this.getValue (node.getName());
    }

    /**
     * Returns the ResultData object value of the ASTNumber, converted
     * to a number using the current MathContext.
     * 
     * @param node      the ASTNumber node
     * @param data      the ResultData to fill in.
     *
     * @return          a ResultData object containing the number value
     *                  of the ASTNumber value.
     */
    public Object visit (final ASTNumber node, Object data) 
    {
        ResultData result = (ResultData)data;
        
        // The number's text is turned into a value by the current MathContext, so its type depends
        // on the engine.
        result.result = node.getValAsNumber (this.mathContext);
        
        return result;
    }

    /* ********************************************************
     * Functions
     *********************************************************/

    /**
     * Apply the function SIN to the child and return the result.
     * @param node a ASTSin in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for SIN of the child.
     */
    public Object visit (final ASTSin node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().sin (c0val, this.mathContext);
                        
        return resultData;
    }

    /**
     * Apply the function COS to the child and return the result.
     * @param node a ASTCos in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for COS of the child.
     */
    public Object visit (final ASTCos node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().cos (c0val, this.mathContext);
                        
        return resultData;
    }
    
    /**
     * Apply the function TAN to the child and return the result.
     * @param node a ASTTan in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for TAN of the child.
     */
    public Object visit (final ASTTan node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().tan (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                
        return resultData;
    }

    /**
     * Apply the function ARCSIN to the child and return the result.
     * @param node a ASTAsin in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for ARCSIN of the child.
     */
    public Object visit (final ASTAsin node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().asin (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                        
        return resultData;
    }
    
    /**
     * Apply the function ARCCOS to the child and return the result.
     * @param node a ASTAcos in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for ARCCOS of the child.
     */
    public Object visit (final ASTAcos node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().acos (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                        
        return resultData;
    }
    
    /**
     * Apply the function ARCTAN to the child and return the result.
     * @param node a ASTAtan in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for ARCTAN of the child.
     */
    public Object visit (final ASTAtan node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().atan (c0val, this.mathContext);
        
        return resultData;
    }
    
    /**
     * Apply the function SINH to the child and return the result.
     * @param node a ASTSinh in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for SINH of the child.
     */
    public Object visit (final ASTSinh node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().sinh (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                        
        return resultData;
    }
    
    /**
     * Apply the function COSH to the child and return the result.
     * @param node a ASTCosh in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for COSH of the child.
     */
    public Object visit (final ASTCosh node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().cosh (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                        
        return resultData;
    }
    
    /**
     * Apply the function TANH to the child and return the result.
     * @param node a ASTTanh in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for TANH of the child.
     */
    public Object visit (final ASTTanh node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().tanh (c0val, this.mathContext);
                        
        return resultData;
    }
    
    /**
     * Apply the function ARCSINH to the child and return the result.
     * @param node a ASTAsinh in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for ARCSINH of the child.
     */
    public Object visit (final ASTAsinh node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().asinh (c0val, this.mathContext);
                        
        return resultData;
    }
    
    /**
     * Apply the function ARCCOSH to the child and return the result.
     * @param node a ASTAcosh in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for ARCCOSH of the child.
     */
    public Object visit (final ASTAcosh node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
                
        resultData.result = this.mathContext.getMathEngine().acosh (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                        
        return resultData;
    }
    
    /**
     * Apply the function ARCTANH to the child and return the result.
     * @param node a ASTAtanh in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value for ARCTANH of the child.
     */
    public Object visit (final ASTAtanh node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;

        resultData.result = this.mathContext.getMathEngine().atanh (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
        
        return resultData;
    }
    
    /**
     * Return the square root of the value of the child.
     * @param node a ASTSqrt in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the square root of the child.
     */
    public Object visit (final ASTSqrt node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().sqrt (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
        
        return resultData;
    }
    
    /**
     * Return the absolute value of the value of the child.
     * @param node a ASTAbs in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the absolute value of the child.
     */
    public Object visit (final ASTAbs node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().abs (c0val, this.mathContext);
        
        return resultData;
    }
    
    /**
     * Return the floor of the value of the child.
     * @param node a ASTInt in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the floor of the child.
     */
    public Object visit (final ASTInt node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().floor (c0val, this.mathContext);
       
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
        
        return resultData;
    }
    
    /**
     * Return the natural logarithm of the value of the child.
     * @param node a ASTNaturalLog in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the natural logarithm of the child.
     */
    public Object visit (final ASTNaturalLog node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;

        resultData.result = this.mathContext.getMathEngine().naturalLog (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
        
        return resultData;
    }

    /**
     * Return e^value of the child.
     * @param node a ASTExp in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing e^(value of child).
     */
    public Object visit (final ASTExp node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;

        resultData.result = this.mathContext.getMathEngine().exp (c0val, this.mathContext); 
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                
        return resultData;
    }
                
    /**
     * Return log10 of the value of the child.
     * @param node a ASTLog in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing log10 of the value of the child.
     */
    public Object visit (final ASTLog node, Object data) 
    {
        ResultData resultData = (ResultData)data;

        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().log (c0val, this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                
        return resultData;
    }
    
    /**
     * Raise the value of first child to the power of second child.
     * @param node a ASTPower in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value of (first child)^(second child).
     */
    public Object visit (final ASTPower node, Object data) 
    {        
        ResultData resultData = (ResultData)data;
        
        // The first child is evaluated here and then again on the next line; its result is
        // discarded.
        node.jjtGetChild (0).jjtAccept (this, resultData);

        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        Number c1val = 
            (Number)((ResultData)node.jjtGetChild (1).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().power (c0val, c1val, this.mathContext);
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
                
        return resultData;
    }

    /**
     * Take the negative of the value of the first child.
     * @param node a ASTNegative in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing -(value of child)
     */
    public Object visit (final ASTNegative node, Object data) 
    {
        ResultData resultData = (ResultData)data;

        //evaluate each child.
        Number c0val = 
            (Number)((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
        
        resultData.result = this.mathContext.getMathEngine().negative (c0val, this.mathContext);
        
        return resultData;
    }
    
    /**
     * Return a random number.
     * @param node a ASTRand in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing a random number.
     */
    public Object visit (final ASTRand node, Object data) 
    {
        ResultData resultData = (ResultData)data;

        resultData.result = this.mathContext.getMathEngine().random (this.mathContext);
        
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;
        
        return resultData;
    }

    /**
     * Return PI.
     * @param node a ASTPI in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing PI.
     */
    public Object visit (final ASTPI node, Object data) 
    {
        ResultData resultData = (ResultData)data;

        resultData.result = this.mathContext.getMathEngine().pi (this.mathContext);
        
        return resultData;
    }
    
    /**
     * Return E.
     * @param node a ASTe in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing E.
     */
    public Object visit (final ASTe node, Object data) 
    {
        ResultData resultData = (ResultData)data;

        resultData.result = this.mathContext.getMathEngine().e (this.mathContext);
        
        return resultData;
    }

    /**
     * Evaluate the expression and return its value.
     * @param node a ASTParenExpression in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value of the expression.
     */
    public Object visit (final ASTParenExpression node, Object data) 
    {
        ResultData resultData = (ResultData)data;
        
        // Only result is copied back; isContinuous was already written into the shared ResultData
        // by the child.
        resultData.result = 
            ((ResultData)node.jjtGetChild (0).jjtAccept (this, resultData)).result;
    
        return resultData;
    }
    
    /**
     * Evaluate the mixed fraction and return its value.
     * 
     * @param node a ASTFraction in the equation tree.
     * @param data the ResultData to fill in.
     * @return a ResultData containing the value of the fraction.
     */
    public Object visit (ASTFraction node, Object data)
    {        
        // build the fraction text in the form parsed by the MathContext
        
        ResultData resultData = (ResultData)data;
        
        // The fraction is rebuilt as text and parsed by the MathContext, e.g. whole 2, numerator
        // 1, denominator 3 gives "2" + TOK_UNIT + "1" + TOK_FRACTION + "3".
        StringBuilder frac = new StringBuilder ();
        
        int index = 0;
        
        // mixed fraction
        if (node.jjtGetNumChildren() == 3)
        {
            // With three children the first is the whole part; index then advances so numerator
            // and denominator are read from children 1 and 2.
            frac.append (((ResultData)node.jjtGetChild (index++).jjtAccept (this, data)).result);    
            frac.append (EquationEvaluateVisitor.TOK_UNIT);            
        }         
        
        // numerator
        Object numerator = ((ResultData)node.jjtGetChild (index++).jjtAccept (this, data)).result;
        
        // denominator
        Object denominator = ((ResultData)node.jjtGetChild (index++).jjtAccept (this, data)).result;
 
        frac.append (numerator);
        frac.append (EquationEvaluateVisitor.TOK_FRACTION);
        frac.append (denominator);                
                
        // Each part is appended through its toString, so the MathContext must accept the text form
        // of the engine's numbers.
        resultData.result = this.mathContext.parseMathNumber (frac.toString());
        resultData.isContinuous = (resultData.isContinuous == Boolean.TRUE) ? null : resultData.isContinuous;        
                
        return resultData;
    }
}
