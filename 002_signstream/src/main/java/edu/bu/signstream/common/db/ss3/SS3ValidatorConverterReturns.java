package edu.bu.signstream.common.db.ss3;

import java.util.ArrayList;
import java.util.List;

/**
 * Class {@code SS3ValidatorConverterReturns} is a container for information describing the result of attempting
 * SignStream 3 file conversion or validation. There are four categories of possible outcome:
 * 
 * <ol>
 * <li>Error: conversion failure (total or partial).
 * <li>PublicError: subset of errors that may validly be presented to the user.
 * <li>Modification: non-error message. Typically describes a successful but non-default conversion/validation that the user should be aware of.
 * <li>PublicModification: subset of modifications that may validly be presented to the user.
 * </ol>
 * 
 *         Subclasses of Validator and Converter provide APIs to populate this container.
 * 
 *         {@link Tuple}
 * 
 */
public class SS3ValidatorConverterReturns {

  /**
   * The four lists start empty and are filled by the ValidatorConverter helpers; errors holds
   * every error, while publicErrors receives an entry only when the error is flagged public.
   */
  public final List<Tuple> errors;
  public final List<Tuple> publicErrors;
  public final List<Tuple> modifications;
  public final List<Tuple> publicModifications;

  public SS3ValidatorConverterReturns() {
    errors = new ArrayList<>();
    publicErrors = new ArrayList<>();
    modifications = new ArrayList<>();
    publicModifications = new ArrayList<>();
  }

}
