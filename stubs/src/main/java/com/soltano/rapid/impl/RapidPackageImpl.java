/*
 * Stand-in for the maker's design tool: only the members that the uInventory plug-in calls.
 */
package com.soltano.rapid.impl;

import com.soltano.rapid.MetaData;
import com.soltano.rapid.RAdd;
import com.soltano.rapid.RInvocable;
import com.soltano.rapid.RInvoke;
import com.soltano.rapid.RProcess;
import com.soltano.rapid.RUIMLConnectionInformation;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * The behavior model, built in code. Creating it registers it in the global package registry
 * under {@link #eNS_URI}, so that XMI files that use this namespace can be loaded.
 */
public class RapidPackageImpl extends EPackageImpl {
	public static final String eNAME = "rapid";
	public static final String eNS_URI = "http://www.soltano.com/rapid";
	public static final String eNS_PREFIX = "rapid";

	public static final RapidPackageImpl eINSTANCE = create();

	private EClass rProcess;
	private EAttribute rProcessActivityName;
	private EReference rProcessMetaData;
	private EReference rProcessActivities;
	private EReference rProcessTargets;

	private EClass metaData;
	private EAttribute metaDataAuthor;
	private EAttribute metaDataDescription;
	private EAttribute metaDataTags;
	private EAttribute metaDataRevision;

	private EClass rInvocable;

	private EClass rInvoke;
	private EAttribute rInvokeActivityType;
	private EAttribute rInvokeOperation;
	private EReference rInvokeTarget;

	private EClass rAdd;
	private EAttribute rAddFromPath;
	private EAttribute rAddToPath;

	private EClass rUIMLConnectionInformation;
	private EAttribute rUIMLConnectionInformationScreenID;

	private RapidPackageImpl() {
		super(new RapidFactoryImpl());
	}

	/** The package, created and registered on first use. */
	public static RapidPackageImpl init() {
		return eINSTANCE;
	}

	private static RapidPackageImpl create() {
		RapidPackageImpl p = new RapidPackageImpl();
		p.build();
		p.freeze();
		// registered only once complete
		EPackage.Registry.INSTANCE.put(eNS_URI, p);
		return p;
	}

	private void build() {
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		EcorePackage ecore = EcorePackage.eINSTANCE;
		EDataType string = ecore.getEString();

		metaData = newClass("MetaData", MetaData.class, false);
		metaDataAuthor = newAttribute(metaData, "author", string);
		metaDataDescription = newAttribute(metaData, "description", string);
		metaDataTags = newAttribute(metaData, "tags", string);
		metaDataRevision = newAttribute(metaData, "revision", ecore.getEInt());

		rInvocable = newClass("RInvocable", RInvocable.class, true);

		rUIMLConnectionInformation = newClass("RUIMLConnectionInformation", RUIMLConnectionInformation.class, false);
		rUIMLConnectionInformation.getESuperTypes().add(rInvocable);
		rUIMLConnectionInformationScreenID = newAttribute(rUIMLConnectionInformation, "screenID", string);

		rInvoke = newClass("RInvoke", RInvoke.class, false);
		rInvokeActivityType = newAttribute(rInvoke, "activityType", string);
		rInvokeOperation = newAttribute(rInvoke, "operation", string);
		// the target lives in the process's targets and is only referred to here
		rInvokeTarget = newReference(rInvoke, "target", rInvocable, false, 1);

		rAdd = newClass("RAdd", RAdd.class, false);
		rAddFromPath = newAttribute(rAdd, "fromPath", string);
		rAddToPath = newAttribute(rAdd, "toPath", string);

		rProcess = newClass("RProcess", RProcess.class, false);
		rProcessActivityName = newAttribute(rProcess, "activityName", string);
		rProcessMetaData = newReference(rProcess, "metaData", metaData, true, 1);
		// invokes and adds share no model type, so activities are typed EObject
		rProcessActivities = newReference(rProcess, "activities", ecore.getEObject(), true, -1);
		rProcessTargets = newReference(rProcess, "targets", rInvocable, true, -1);
	}

	private EClass newClass(String name, Class<?> type, boolean isAbstract) {
		EClass c = EcoreFactory.eINSTANCE.createEClass();
		c.setName(name);
		c.setInstanceClass(type);
		c.setAbstract(isAbstract);
		c.setInterface(isAbstract);
		getEClassifiers().add(c);
		return c;
	}

	private static EAttribute newAttribute(EClass owner, String name, EDataType type) {
		EAttribute a = EcoreFactory.eINSTANCE.createEAttribute();
		a.setName(name);
		a.setEType(type);
		owner.getEStructuralFeatures().add(a);
		return a;
	}

	private static EReference newReference(EClass owner, String name, EClassifier type,
			boolean containment, int upperBound) {
		EReference r = EcoreFactory.eINSTANCE.createEReference();
		r.setName(name);
		r.setEType(type);
		r.setContainment(containment);
		r.setUpperBound(upperBound);
		owner.getEStructuralFeatures().add(r);
		return r;
	}

	public EClass getRProcess() {
		return rProcess;
	}

	public EAttribute getRProcess_ActivityName() {
		return rProcessActivityName;
	}

	public EReference getRProcess_MetaData() {
		return rProcessMetaData;
	}

	public EReference getRProcess_Activities() {
		return rProcessActivities;
	}

	public EReference getRProcess_Targets() {
		return rProcessTargets;
	}

	public EClass getMetaData() {
		return metaData;
	}

	public EAttribute getMetaData_Author() {
		return metaDataAuthor;
	}

	public EAttribute getMetaData_Description() {
		return metaDataDescription;
	}

	public EAttribute getMetaData_Tags() {
		return metaDataTags;
	}

	public EAttribute getMetaData_Revision() {
		return metaDataRevision;
	}

	public EClass getRInvocable() {
		return rInvocable;
	}

	public EClass getRInvoke() {
		return rInvoke;
	}

	public EAttribute getRInvoke_ActivityType() {
		return rInvokeActivityType;
	}

	public EAttribute getRInvoke_Operation() {
		return rInvokeOperation;
	}

	public EReference getRInvoke_Target() {
		return rInvokeTarget;
	}

	public EClass getRAdd() {
		return rAdd;
	}

	public EAttribute getRAdd_FromPath() {
		return rAddFromPath;
	}

	public EAttribute getRAdd_ToPath() {
		return rAddToPath;
	}

	public EClass getRUIMLConnectionInformation() {
		return rUIMLConnectionInformation;
	}

	public EAttribute getRUIMLConnectionInformation_ScreenID() {
		return rUIMLConnectionInformationScreenID;
	}
}
