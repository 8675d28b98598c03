/*
 * Groovy compile-time customizer that rejects scripts whose imports or used types fall outside two
 * allowlists: exact class names, and package entries of the form pkg.*. call checks each kind of
 * import in the module before handing over to the base SecureASTCustomizer checks. The inner
 * checker, registered in the constructor, applies the same class rule to types found in
 * constructor calls, method calls, static calls, method pointers and declarations. Every rejection
 * is a SecurityException.
 */
package com.dornelix.scripting.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.codehaus.groovy.ast.ClassHelper;
import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ImportNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.expr.ConstructorCallExpression;
import org.codehaus.groovy.ast.expr.DeclarationExpression;
import org.codehaus.groovy.ast.expr.Expression;
import org.codehaus.groovy.ast.expr.MethodCallExpression;
import org.codehaus.groovy.ast.expr.MethodPointerExpression;
import org.codehaus.groovy.ast.expr.StaticMethodCallExpression;
import org.codehaus.groovy.classgen.GeneratorContext;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.SourceUnit;
import org.codehaus.groovy.control.customizers.SecureASTCustomizer;

public class SubxSecureASTCustomizer extends SecureASTCustomizer {
  private List<String> allowedImports = new ArrayList<>();
  private List<String> allowedStarImports = new ArrayList<>();

  public SubxSecureASTCustomizer() {
    // Registered once here, so the base customizer applies it to expressions during super.call.
    addExpressionCheckers(new IndirectImportChecker());
  }

  @Override
  public void call(SourceUnit source, GeneratorContext context, ClassNode classNode) throws CompilationFailedException {
    ModuleNode ast = source.getAST();
    /* check the actual, real import list */
    for (ImportNode importNode : ast.getImports()) {
      final String className = importNode.getClassName();
      assertMyImportIsAllowed(className);
    }
    /* check the star import list */
    for (ImportNode importNode : ast.getStarImports()) {
      final String className = importNode.getPackageName();
      // For a star import Groovy's package name keeps its trailing dot, so java.util. becomes
      // java.util.*, the same form as the allowlist entries.
      assertMyStarImportIsAllowed(className + "*");
    }
    /* check the static imports */
    for (Map.Entry<String, ImportNode> entry : ast.getStaticImports().entrySet()) {
      // Static imports are checked by their owner class, so import static java.lang.Math.max
      // checks java.lang.Math.
      assertMyImportIsAllowed(entry.getValue().getClassName());
    }
    /* check the static star imports */
    for (Map.Entry<String, ImportNode> entry : ast.getStaticStarImports().entrySet()) {
      assertMyImportIsAllowed(entry.getValue().getClassName());
    }
    /* ok... now that that's all good, let's call super.. */
    super.call(source, context, classNode);
  }

  public void setAllowedImports(List<String> allowedImports) {
    this.allowedImports = allowedImports;
  }

  public void setAllowedStarImports(List<String> allowedstarImports) {
    allowedStarImports = allowedstarImports;
  }

  /**
   * @return the allowedImports
   */
  public List<String> getAllowedImports() {
    return allowedImports;
  }

  /**
   * @return the allowedStarImports
   */
  public List<String> getAllowedStarImports() {
    return allowedStarImports;
  }

  protected void assertMyImportIsAllowed(String className) {
    // An array's type name, such as [Ljava.lang.String;, is not checked, as before.
    if (className.startsWith("[")) {
      return;
    }
    // Example: java.util.ArrayList, if not listed exactly, passes when java.util.* is in the star
    // list. A name with no dot has a null package and is let through.
    if (!allowedImports.contains(className)) {
      ClassNode node = ClassHelper.make(className);
      String packageName = node.getPackageName();
      if (packageName != null && !allowedStarImports.contains(packageName + ".*")) {
        throw new SecurityException("Importing [" + className + "] is not allowed");
      }
    }
  }

  protected void assertMyStarImportIsAllowed(String packageName) {
    // Matching is exact, so java.util.* does not cover java.util.concurrent.*.
    if (!allowedStarImports.contains(packageName)) {
      throw new SecurityException("Importing [" + packageName + "] is not allowed");
    }
  }

  private class IndirectImportChecker implements SecureASTCustomizer.ExpressionChecker {

    @Override
    public boolean isAuthorized(Expression expression) {
      try {
        // Other expression kinds leave the name null and are authorized without a check.
        String typename = null;
        if (expression instanceof ConstructorCallExpression) {
          ConstructorCallExpression cce = (ConstructorCallExpression) expression;
          typename = cce.getType().getName();
        } else if (expression instanceof MethodCallExpression) {
          MethodCallExpression cce = (MethodCallExpression) expression;
          // Checks the receiver's type as the AST records it at this phase, not the runtime class.
          typename = cce.getObjectExpression().getType().getName();
        } else if (expression instanceof StaticMethodCallExpression) {
          StaticMethodCallExpression cce = (StaticMethodCallExpression) expression;
          typename = cce.getOwnerType().getName();
        } else if (expression instanceof MethodPointerExpression) {
          MethodPointerExpression cce = (MethodPointerExpression) expression;
          typename = cce.getType().getName();
        } else if (expression instanceof DeclarationExpression) {
          DeclarationExpression decl = (DeclarationExpression) expression;
          typename = decl.getLeftExpression().getType().getName();
        }
        if (typename != null) {
          assertMyImportIsAllowed(typename);
        }
      } catch (SecurityException e) {
        // Rewraps so the message shows an expression was rejected, keeping the import failure as
        // the cause.
        throw new SecurityException("Indirect import checks prevents usage of expression", e);
      }
      // Never returns false; rejection happens only by exception.
      return true;
    }
  }
}
